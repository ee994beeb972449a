package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;

/**
 * Command für das setzen eines Kommentars
 * 
 */
public class CommentCommand extends Command
{

	/** neuer name */
	private String newName;
	/** alter name */
	private String oldName;
	/** comment*/
	private CommentElement comment;

	/**
	 * @param commentElement
	 * @param name
	 */
	public CommentCommand(CommentElement commentElement, String name)
	{
		comment = commentElement;
		setLabel("set comment text");

		// A null text is stored as empty, so the comment is never set to null.
		if (name != null)
		{
			newName = name;
		}
		else
		{
			newName = "";
		}
	}

	@Override
	public void execute()
	{
		// Captured on execute only, so undo after redo restores the text from before the first
		// run.
		oldName = comment.getPropertyValue("Comment.Text")
				.toString();
		comment.setPropertyValue("Comment.Text", newName);
	}

	@Override
	public void undo()
	{
		comment.setPropertyValue("Comment.Text", oldName);
	}

	@Override
	public void redo()
	{
		comment.setPropertyValue("Comment.Text", newName);
	}

}
