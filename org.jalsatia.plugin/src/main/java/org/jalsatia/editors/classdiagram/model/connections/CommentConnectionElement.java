/*
 * Joins two nodes as a comment link with no UML2 element behind it: no properties are exposed,
 * getUML2Element returns null, and setUML2Element ignores its argument and skips the superclass
 * adapter registration.
 */
package org.jalsatia.editors.classdiagram.model.connections;

import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

public class CommentConnectionElement extends ConnectionElement
{

  public CommentConnectionElement()
  {
    super();
  }

  public CommentConnectionElement(NodeModelElement source, NodeModelElement target)
  {
    super(source, target);
  }

  public Object getPropertyValue(Object propertyId)
  {
    return null;
  }

  public boolean isPropertySet(Object id)
  {
    return true;
  }

  public void resetPropertyValue(Object propertyId)
  {
  }

  public void setPropertyValue(Object propertyId, Object value)
  {
  }

  public void setUML2Element(Element uml2Element)
  {
  }

  public Element getUML2Element()
  {
    return null;
  }

}
