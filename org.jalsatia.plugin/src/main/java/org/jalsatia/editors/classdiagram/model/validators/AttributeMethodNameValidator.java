package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts the name of an attribute or a method: a Java identifier that is no keyword.
 */
public class AttributeMethodNameValidator implements ICellEditorValidator
{
  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "name has to be a String";
    }
    // Names are checked against Java 17, so its keywords are rejected. Only an ERROR rejects;
    // warnings pass.
    IStatus status = JavaConventions.validateIdentifier( (String) value, JavaCore.VERSION_17, JavaCore.VERSION_17 );
    return status.getSeverity() == IStatus.ERROR ? status.getMessage() : null;
  }
}
