package org.jalsatia.editors.classdiagram.model.commands;

import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.PackageableElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Command für das Verschieben eines Knotens in einen anderen Knoten: Gegenstück zu
 * NodeOrphanChildCommand. Das UML2-Element zieht mit in das Paket des neuen Vaterknotens, damit die
 * Schachtelung im Diagramm der im UML2-Modell folgt.
 * 
 */
public class NodeAddCommand extends Command
{

	/** neues Vaterelement */
	private NodeModelElement parent;
	/** child */
	private NodeModelElement child;
	/** neue positionsangabe */
	private Rectangle bounds;
	/** alte position und größe */
	private Point oldLocation;
	private Dimension oldSize;
	/** alter Besitzer des UML2-Elements */
	private Element oldOwner;

	/**
	 * @param parentElement
	 * @param childElement
	 * @param rectangleBounds
	 */
	public NodeAddCommand(NodeModelElement parentElement, NodeModelElement childElement, Rectangle rectangleBounds)
	{
		setLabel("add node");
		this.parent = parentElement;
		this.child = childElement;
		this.bounds = rectangleBounds;
	}

	/**
	 * Only packages and the diagram (its model) take nodes, and only nodes whose UML2 element a
	 * package can own.
	 */
	@Override
	public boolean canExecute()
	{
		// A missing parent, child or bounds makes the command not executable.
		if (parent == null || child == null || bounds == null)
			return false;
		Element element = child.getUML2Element();
		return parent.getUML2Element() instanceof org.eclipse.uml2.uml.Package
				&& (element instanceof PackageableElement || element instanceof Comment);
	}

	@Override
	public void execute()
	{
		// The old location, size and owner are read only once, on execute. Redo reuses them.
		oldLocation = child.getLocation();
		oldSize = child.getSize();
		oldOwner = child.getUML2Element().getOwner();
		redo();
	}

	@Override
	public void redo()
	{
		child.setLocation(bounds.getLocation());
		// A zero or negative width or height keeps the child's size, but undo always restores the
		// old size.
		if (bounds.width > 0 && bounds.height > 0)
			child.setSize(bounds.getSize());
		// The UML2 element is moved before the node is added to its new parent, and undo reverses
		// both steps.
		moveUML2Element(parent.getUML2Element());
		parent.addChild(child);
	}

	@Override
	public void undo()
	{
		parent.removeChild(child);
		moveUML2Element(oldOwner);
		child.setLocation(oldLocation);
		child.setSize(oldSize);
	}

	/*
	 * moves the UML2 element of the child to the new owner; the nodes of the old and the new owner
	 * ignore this change, as it is no creation or removal of a node
	 */
	private void moveUML2Element(Element newOwner)
	{
		Element element = child.getUML2Element();
		// Owners that have no node in the diagram give null and are skipped.
		Map<Element, NodeModelElement> nodes = parent.getClassDiagram().getCompleteHashMap();
		// The old owner is read before the move changes it.
		NodeModelElement[] owners = { nodes.get(element.getOwner()), nodes.get(newOwner) };
		for (NodeModelElement owner : owners)
			if (owner != null)
				owner.ignoreNotifications();
		// Comments can be owned by any element. Other elements need a package as the new owner.
		// Adding the element to the containment list takes it out of its old owner in EMF.
		if (element instanceof Comment)
			newOwner.getOwnedComments().add((Comment) element);
		else
			((org.eclipse.uml2.uml.Package) newOwner).getPackagedElements().add((PackageableElement) element);
		for (NodeModelElement owner : owners)
			if (owner != null)
				owner.handleNotifications();
	}

}
