/*
 * Turns an in-place edit of an attribute label into a model change and previews the typed text on
 * the figure while the editor is open. GEF calls showCurrentEditValue as the text changes and
 * getDirectEditCommand on commit, which hands the raw editor string to an AttributeCommand for the
 * host's AttributeElement.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.AttributeCommand;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.parts.nodes.AttributeEditPart;

public class AttributeEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		// The cell editor value is cast to String, so the host must be edited through a text cell
		// editor.
		String attributeText = (String) edit.getCellEditor().getValue();
		AttributeEditPart attributeEP = (AttributeEditPart) getHost();
		return new AttributeCommand(
				(AttributeElement) attributeEP.getModel(), attributeText);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		// The preview always passes "Public" as the visibility argument, whatever the model
		// currently holds.
		String value = (String) request.getCellEditor().getValue();
		((AttributeFigure)getHostFigure()).fillAttribute(value, "Public");
		// Forces the update manager to repaint now, so the preview appears before the edit is
		// committed.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
