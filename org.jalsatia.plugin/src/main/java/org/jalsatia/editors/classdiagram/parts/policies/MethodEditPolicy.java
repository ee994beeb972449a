/*
 * Edits a method label in place. The preview refills the MethodFigure from the typed text and
 * repaints it. On commit, the unparsed editor string goes to a MethodCommand for the host's
 * MethodElement.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.MethodFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.MethodCommand;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.parts.nodes.MethodEditPart;

public class MethodEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		// The cell editor value is cast to String, so the host must be edited through a text cell
		// editor.
		String methodText = (String) edit.getCellEditor().getValue();
		MethodEditPart methodEP = (MethodEditPart) getHost();
		return new MethodCommand(
				(MethodElement) methodEP.getModel(), methodText);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		// The preview always passes "Public" as the visibility argument, regardless of the model.
		String value = (String) request.getCellEditor().getValue();
		((MethodFigure)getHostFigure()).fillMethod(value, "Public");
		// Repaints immediately so the preview tracks the text while editing.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
