/*
 * Moves and resizes one diagram node to new bounds, and on undo returns it to its previous bounds.
 * The constructor rejects nulls. canExecute accepts the request only when its type is a move,
 * resize or align kind, with or without children. execute snapshots the current location and size,
 * then delegates to redo, which applies both parts of the new bounds.
 */
package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Command für das Verschieben eines Elements
 * 
 */
public class NodeSetConstraintCommand extends Command
{

	/** node */
	private NodeModelElement nodeModelElement;
	/** alte positionsangabe */
	private Rectangle oldBounds;
	/** neue positionsangabe */
	private Rectangle newBounds;
	/** auslösender request */
	private ChangeBoundsRequest request;

	/**
	 * @param node
	 * @param req
	 * @param newRectangleBounds
	 */
	public NodeSetConstraintCommand(NodeModelElement node, ChangeBoundsRequest req,
			Rectangle newRectangleBounds)
	{
		setLabel("change bounds");
		if (node != null && req != null && newRectangleBounds != null)
		{
			this.nodeModelElement = node;
			this.request = req;
			this.newBounds = newRectangleBounds;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	@Override
	public boolean canExecute()
	{
		// Any other request type, including null, fails every equals test and makes the command
		// unrunnable.
		Object type = request.getType();
		if ("move".equals(type)
				|| "move children".equals(type)
				|| "resize".equals(type)
				|| "resize children".equals(type)
				|| "align".equals(type)
				|| "align children".equals(type))
		{
			return true;
		}
		return false;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public void execute()
	{
		// The snapshot is taken once, before the first change, and redo does not refresh it, so
		// every undo returns to these bounds.
		oldBounds = new Rectangle(nodeModelElement.getLocation(),
				nodeModelElement.getSize());
		redo();
	}

	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	@Override
	public void redo()
	{
		nodeModelElement.setLocation(newBounds.getLocation());
		nodeModelElement.setSize(newBounds.getSize());
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	@Override
	public void undo()
	{
		nodeModelElement.setLocation(oldBounds.getLocation());
		nodeModelElement.setSize(oldBounds.getSize());
	}
}
