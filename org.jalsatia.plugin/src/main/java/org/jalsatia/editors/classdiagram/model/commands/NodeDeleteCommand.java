package org.jalsatia.editors.classdiagram.model.commands;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Command für das Löschen eines Elements.
 * 
 */
public class NodeDeleteCommand extends Command
{

	/** das Kindelement */
	private NodeModelElement child;
	/** ob das Element aus dem Modell entfernt wurde */
	private boolean wasRemoved;
	/** das Vaterelement*/
	private NodeModelElement parent;

	/**
	 * @param node
	 * @param parentElement
	 */
	public NodeDeleteCommand(NodeModelElement node, NodeModelElement parentElement)
	{
		if (node == null || parentElement == null)
			throw new IllegalArgumentException();
		setLabel("remove node");
		this.child = node;
		this.parent = parentElement;
	}

	@Override
	public boolean canExecute()
	{
		// Once the node has been removed, the command refuses a second execution.
		if (child == null || wasRemoved)
			return false;
		return true;
	}

	@Override
	public void execute()
	{
		redo();
	}

	@Override
	public void redo()
	{
		// Undo is only offered when removeFromModel reported success.
		wasRemoved = child.removeFromModel();

	}

	@Override
	public void undo()
	{
		// The node is re-added to the parent passed in, not to one read from the child.
		parent.addChild(child);
	}

	@Override
	public boolean canUndo()
	{
		return wasRemoved;
	}

}
