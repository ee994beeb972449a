/*
 * Handles in-place editing of a slot's value inside an object node. A committed edit becomes an
 * AttributeValueCommand on the host SlotEditPart's SlotElement. While typing, the figure is
 * redrawn with the slot's type and name taken from the model properties "ObjectAttribute.Type" and
 * "Slot.Name" and the typed text as value.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeValueFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.AttributeValueCommand;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.editors.classdiagram.parts.nodes.SlotEditPart;

public class AttributeValueEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		String attributeValueText = (String) edit.getCellEditor().getValue();
		SlotEditPart attributeValueEP = (SlotEditPart) getHost();
		return new AttributeValueCommand(
				(SlotElement) attributeValueEP.getModel(), attributeValueText);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		String value = (String) request.getCellEditor().getValue();
		// Type and name come from the model rather than the editor, so only the value part of the
		// figure changes during preview; both properties are cast to String.
		SlotElement slot = (SlotElement) getHost().getModel();
		((AttributeValueFigure)getHostFigure()).fillAttributeValue((String) slot.getPropertyValue("ObjectAttribute.Type"),
				(String) slot.getPropertyValue("Slot.Name"), value);
		// Repaints at once so each change to the text is visible while editing.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
