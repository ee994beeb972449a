package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts the simple name of a class or an interface; the package follows from the diagram.
 */
public class ClassInterfaceNameValidator implements ICellEditorValidator
{
  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "name has to be a String";
    }
    String name = (String) value;
    // validateJavaTypeName accepts qualified names, so a dot is rejected before it is called.
    if( name.indexOf( '.' ) != -1 ) {
      return "the name must not contain a package";
    }
    IStatus status = JavaConventions.validateJavaTypeName( name, JavaCore.VERSION_17, JavaCore.VERSION_17 );
    // Only an ERROR rejects, so names that earn only a warning are accepted.
    return status.getSeverity() == IStatus.ERROR ? status.getMessage() : null;
  }
}
