/*
 * Checks a comma-separated parameter list by splitting it into "name : Type" pairs. Each name goes
 * to AttributeMethodNameValidator and each type to TypeNameValidator, and the first message found
 * is returned, while null means the whole list is accepted.
 */
package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts a parameter list "name : Type, name : Type" (or an empty one), as the method takes it.
 */
public class ParameterListValidator implements ICellEditorValidator
{
  /**
   * Neither validator holds instance state, so one static instance of each serves every call.
   */
  private static final ICellEditorValidator NAME_VALIDATOR = new AttributeMethodNameValidator();
  private static final ICellEditorValidator TYPE_VALIDATOR = new TypeNameValidator();

  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "parameters have to be a String";
    }
    String list = (String) value;
    if( list.equals( "" ) ) {
      return null;
    }
    if( !list.equals( list.trim() ) ) {
      return "the parameters must not start or end with blanks";
    }
    // The -1 limit keeps empty pieces, so "a : int," yields an empty parameter that fails the
    // length check instead of being dropped.
    for( String parameter : list.split( ",", -1 ) ) {
      // Exactly one " : " with single blanks is required; "a:int" stays one piece and is rejected.
      String[] nameAndType = parameter.trim().split( " : ", -1 );
      if( nameAndType.length != 2 ) {
        return "a parameter has the form 'name : Type'";
      }
      String error = NAME_VALIDATOR.isValid( nameAndType[0] );
      if( error == null ) {
        error = TYPE_VALIDATOR.isValid( nameAndType[1] );
      }
      if( error != null ) {
        return error;
      }
    }
    return null;
  }
}
