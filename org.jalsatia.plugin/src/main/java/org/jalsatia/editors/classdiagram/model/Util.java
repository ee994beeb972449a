package org.jalsatia.editors.classdiagram.model;

import java.util.ListIterator;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Counters for the names of new diagram elements, e.g. Class1, Class2, and the search of a child
 * node by name.
 */
public class Util
{
  /**
   * The counters are static, so they are shared by every diagram in the JVM and are never reset.
   * Each starts at 0, so the first name gets number 1.
   */
  private static int classNumber = 0;
  private static int interfaceNumber = 0;
  private static int packageNumber = 0;
  private static int attributeNumber = 0;
  private static int methodNumber = 0;

  public static int getNewClassNumber() {
    return ++classNumber;
  }

  public static int getNewInterfaceNumber() {
    return ++interfaceNumber;
  }

  public static int getNewPackageNumber() {
    return ++packageNumber;
  }

  public static int getNewAttributeNumber() {
    return ++attributeNumber;
  }

  public static int getNewMethodNumber() {
    return ++methodNumber;
  }

  /**
   * @return the first node of the given class whose UML2 element has the given name, or null
   */
  public static Object findInIterator( Class<?> nodeClass, ListIterator<NodeModelElement> iterator, String name ) {
    // The search starts at the iterator's current position and consumes it; after a match the
    // iterator stands just past that node. The name must not be null.
    while( iterator.hasNext() ) {
      NodeModelElement node = iterator.next();
      Element element = node.getUML2Element();
      if( nodeClass.isInstance( node ) && element instanceof NamedElement
        && name.equals( ( (NamedElement) element ).getName() ) ) {
        return node;
      }
    }
    return null;
  }
}
