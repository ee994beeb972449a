/*
 * Turns a finished direct edit of a comment into a CommentCommand that carries the new text. While
 * the user types, it copies the cell editor's text into the comment figure so the diagram shows it
 * at once. It casts the host's model to CommentElement and its figure to CommentFigure.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.CommentFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.CommentCommand;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;

/**
 * Direct-edit policy for the text of a comment; the host's model must be a CommentElement.
 */
public class CommentEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		String commentText = (String) edit.getCellEditor().getValue();
		return new CommentCommand((CommentElement) getHost().getModel(), commentText);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		String value = (String) request.getCellEditor().getValue();
		((CommentFigure) getHostFigure()).setText(value);
		// performUpdate repaints immediately, so each keystroke shows without waiting for a later
		// update pass.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
