/*
 * Replaces the text of a comment node through its property interface. A null text is stored as an
 * empty string, and the former text is kept for undo.
 */
package org.jalsatia.editors.classdiagram.model.commands.directedit;

import org.eclipse.gef.commands.Command;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;

/**
 * Command für das setzen eines Kommentars
 * 
 */
public class CommentCommand extends Command
{

	/** neuer text */
	private String newText;
	/** alter text */
	private String oldText;
	/** comment*/
	private CommentElement comment;

	/**
	 * @param commentElement
	 * @param text
	 */
	public CommentCommand(CommentElement commentElement, String text)
	{
		comment = commentElement;
		setLabel("set comment text");

		if (text != null)
		{
			newText = text;
		}
		else
		{
			newText = "";
		}
	}

	@Override
	public void execute()
	{
		// Undo depends on this read. Redo skips it, so after an undo and a redo the saved text is
		// still the one from the first execute.
		oldText = comment.getPropertyValue("Comment.Text")
				.toString();
		comment.setPropertyValue("Comment.Text", newText);
	}

	@Override
	public void undo()
	{
		comment.setPropertyValue("Comment.Text", oldText);
	}

	@Override
	public void redo()
	{
		comment.setPropertyValue("Comment.Text", newText);
	}

}
