/*
 * Renders one attribute together with its value as a single left-aligned line of text.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Label;

public class AttributeValueFigure extends Label
{
  public void fillAttributeValue(String type, String name, String value) {
    String text = createText(type, name, value);
    this.setText( text );
    this.setLabelAlignment( LEFT );
  }
  
  /**
   * For type "int", name "count" and value "0" this gives "int count = 0".
   */
  private String createText(String type, String name, String value) {
    return type + " " + name + " = " + value;
  }
}
