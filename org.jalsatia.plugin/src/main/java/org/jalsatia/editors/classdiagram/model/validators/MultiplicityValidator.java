package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts a multiplicity as the attribute takes it: "" (1), "*", "n" or "lower..upper" where upper
 * is a number not below lower, "*" or -1 (unbounded).
 */
public class MultiplicityValidator implements ICellEditorValidator
{
  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "multiplicity has to be a String";
    }
    String multiplicity = (String) value;
    // This covers "", "*", a plain number, "n..*" and "n..-1".
    if( multiplicity.matches( "|\\*|\\d+|\\d+\\.\\.(\\*|-1)" ) ) {
      return null;
    }
    if( multiplicity.matches( "\\d+\\.\\.\\d+" ) ) {
      String[] bounds = multiplicity.split( "\\.\\." );
      // Equal bounds pass, so "2..2" and "2..5" are accepted and "5..2" is not.
      if( Long.parseLong( bounds[0] ) <= Long.parseLong( bounds[1] ) ) {
        return null;
      }
      return "the upper bound must not be below the lower bound";
    }
    return "multiplicity has the form n, *, lower..upper or lower..*";
  }
}
