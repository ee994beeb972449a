/*
 * Accepts the eight primitive type names and void as they are, and hands every other string to
 * JDT's Java type name check for Java 17. In that check only an ERROR status rejects the name.
 */
package org.jalsatia.editors.classdiagram.model.validators;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts a primitive type or a simple or qualified Java type name.
 */
public class TypeNameValidator implements ICellEditorValidator
{
  private static final List<String> PRIMITIVES = Arrays.asList( "boolean", "byte", "char", "short", "int",
    "long", "float", "double", "void" );

  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "type name has to be a String";
    }
    // contains compares with equals, so a String such as "int" matches although value is typed
    // Object; the non-String case has already returned.
    if( PRIMITIVES.contains( value ) ) {
      return null;
    }
    IStatus status = JavaConventions.validateJavaTypeName( (String) value, JavaCore.VERSION_17, JavaCore.VERSION_17 );
    return status.getSeverity() == IStatus.ERROR ? status.getMessage() : null;
  }
}
