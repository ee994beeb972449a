/*
 * Checks one package segment typed into a cell editor: null accepts it, and a message rejects it.
 * Non-strings, names with a dot and names that JDT flags as errors for Java 17 are rejected.
 */
package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts one segment of a package name; the enclosing packages follow from the nesting.
 */
public class PackageNameValidator implements ICellEditorValidator
{
  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "name has to be a String";
    }
    String name = (String) value;
    if( name.indexOf( '.' ) != -1 ) {
      return "a package is nested by placing it into another package";
    }
    // Only ERROR severity rejects, so a name for which JDT returns a warning is still accepted.
    IStatus status = JavaConventions.validatePackageName( name, JavaCore.VERSION_17, JavaCore.VERSION_17 );
    return status.getSeverity() == IStatus.ERROR ? status.getMessage() : null;
  }
}
