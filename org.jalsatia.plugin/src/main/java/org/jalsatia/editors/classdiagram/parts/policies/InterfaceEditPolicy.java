/*
 * Renames an interface node in place. While typing, the InterfaceFigure name follows the editor
 * text and is repainted immediately. On commit, an InterfaceCommand carries the text to the host's
 * InterfaceElement, so the model changes only when GEF executes that command.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.InterfaceFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.InterfaceCommand;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.parts.nodes.InterfaceEditPart;

public class InterfaceEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		String interfaceName = (String) edit.getCellEditor().getValue();
		// The host must be an InterfaceEditPart whose model is an InterfaceElement.
		InterfaceEditPart interfaceEP = (InterfaceEditPart) getHost();
		return new InterfaceCommand(
				(InterfaceElement) interfaceEP.getModel(), interfaceName);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		String value = (String) request.getCellEditor().getValue();
		((InterfaceFigure)getHostFigure()).setName(value);
		// Forces the repaint now so the new name is visible while the editor is still open.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
