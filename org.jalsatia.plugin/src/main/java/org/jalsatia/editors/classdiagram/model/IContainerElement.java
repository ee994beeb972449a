/*
 * Contract for nodes that back a new diagram node with a UML2 element and report whether it was
 * added.
 */
package org.jalsatia.editors.classdiagram.model;

import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

public interface IContainerElement
{
  boolean assimilate( NodeModelElement modelElement );
}
