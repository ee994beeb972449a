/*
 * Detaches a child node from its container and, on undo, puts it back at its earlier location. The
 * container is treated as a node model element for both the removal and the re-adding.
 */
package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Command für das Verschieben aus einem Knoten in den anderen
 * 
 */
public class NodeOrphanChildCommand extends Command
{

	/** child */
	private NodeModelElement child;
	/** vaterelement */
	private IContainerElement parent;
	/** alte position */
	private Point oldLocation;

	/**
	 * @param parentElement
	 * @param childElement
	 */
	public NodeOrphanChildCommand(IContainerElement parentElement, NodeModelElement childElement)
	{
		setLabel("orphan child");
		this.parent = parentElement;
		this.child = childElement;
	}

	@Override
	public boolean canExecute()
	{
		if ((child == null) || (parent == null))
		{
			return false;
		}

		return true;
	}

	@Override
	public void execute()
	{
		// The location is captured only here and not in redo, so undo always restores the position
		// from before the first removal.
		oldLocation = child.getLocation();
		redo();

	}

	@Override
	public void redo()
	{
		((NodeModelElement) parent).removeChild(child);
	}

	@Override
	public void undo()
	{
		child.setLocation(oldLocation);
		((NodeModelElement) parent).addChild(child);
	}

}
