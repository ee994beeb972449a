package org.jalsatia.editors.classdiagram.model.validators;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.uml2model.UML2ModelFinder;

/**
 * Accepts an initial value that the attribute can store for its type: true or false for boolean,
 * an integer (or nothing) for int, any text for a String type; other types take no initial value.
 */
public class InitialValueValidator implements ICellEditorValidator
{
  private AttributeElement attribute;

  public InitialValueValidator( AttributeElement attributeElement ) {
    attribute = attributeElement;
  }

  public String isValid( Object value ) {
    if( !( value instanceof String ) ) {
      return "initial value has to be a String";
    }
    String text = (String) value;
    // The attribute's UML2 element is taken to be a Property.
    Type type = ( (Property) attribute.getUML2Element() ).getType();
    if( type == null ) {
      return "the attribute has no type yet";
    }
    UML2ModelFinder finder = attribute.getUML2ModelFinder();
    // Primitive types are compared by identity with the instances the finder returns.
    if( type == finder.findPrimitiveType( "boolean" ) ) {
      return text.equals( "true" ) || text.equals( "false" ) ? null : "a boolean is true or false";
    }
    if( type == finder.findPrimitiveType( "int" ) ) {
      // An empty text means no value and is accepted. Integer.valueOf accepts "-5" and "+5" but
      // rejects "2147483648", which is above the int range.
      return text.equals( "" ) || isInt( text ) ? null : "an int value is an integer number";
    }
    // A String attribute takes any text, the empty one included.
    if( attribute.getJupeProject().getSource().isStringType( attribute.getUML2ModelRoot().getAbsoluteName( type ) ) ) {
      return null;
    }
    // Every other type accepts only an empty initial value.
    return text.equals( "" ) ? null : "only String, int and boolean attributes take an initial value";
  }

  private static boolean isInt( String text ) {
    try {
      Integer.valueOf( text );
      return true;
    }
    catch( NumberFormatException e ) {
      return false;
    }
  }
}
