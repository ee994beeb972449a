/*
 * Places a new diagram node at the requested bounds inside a container and takes it out again on
 * undo. The constructor rejects null arguments, and canExecute refuses attribute, method and slot
 * nodes. execute delegates to redo, so the first run and any replay follow one path. Undo branches
 * on whether the node already carries a UML2 element: if it does, the model factory of the project
 * that owns that element's model destroys it; if not, the node is removed from the container
 * directly.
 */
package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.uml2.uml.Element;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.plugin.JupePlugin;
import org.jalsatia.plugin.JupeProject;
import org.jalsatia.uml2model.UML2ModelFactory;

/**
 * Command für das erzeugen eines Elements
 * 
 */
public class NodeCreateCommand extends Command
{

	/** node */
	private NodeModelElement newNode;
	private IContainerElement container;
	private Rectangle bounds;

	/**
	 * @param newNodeModelElement
	 * @param containerElement
	 * @param rectangleBounds
	 */
	public NodeCreateCommand(NodeModelElement newNodeModelElement, IContainerElement containerElement, Rectangle rectangleBounds)
	{
		if (newNodeModelElement == null || containerElement == null
				|| rectangleBounds == null)
		{
			throw new IllegalArgumentException();
		}

		this.newNode = newNodeModelElement;
		this.container = containerElement;
		this.bounds = rectangleBounds;
		setLabel("add new node");
	}

	/**
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	@Override
	public boolean canExecute()
	{
		if (newNode != null && container != null && bounds != null)
		{
			// Attribute, method and slot nodes are refused here, so a request to create one of
			// them yields a command that cannot run.
			if (!((newNode instanceof AttributeElement)
					|| (newNode instanceof MethodElement) || (newNode instanceof SlotElement)))
			{
				return true;
			}
		}
		return false;

	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public void execute()
	{
		redo();
	}

	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	@Override
	public void redo()
	{
		newNode.setLocation(bounds.getLocation());

		Dimension size = bounds.getSize();

		// A zero or negative dimension keeps the node's own size and applies only the location; a
		// size such as 120×60 is applied in full, while 120×0 is ignored.
		if ((size.height > 0) && (size.width > 0))
		{
			newNode.setSize(size);
		}

		container.assimilate(newNode);
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	@Override
	public void undo()
	{
		Element uml2Element = newNode.getUML2Element();

		// A node without a UML2 element has nothing to destroy in the model, so undo falls back to
		// detaching it from the container.
		if (uml2Element != null)
		{
			JupePlugin plugin = JupePlugin.getDefault();
			JupeProject jupeProject = plugin.getJupeProject(uml2Element.getModel());

			UML2ModelFactory factory = jupeProject.getModelFactory();

			factory.destroyElement(uml2Element);
		}
		else
		{
			((NodeModelElement) container).removeChild(newNode);
		}
	}
}
