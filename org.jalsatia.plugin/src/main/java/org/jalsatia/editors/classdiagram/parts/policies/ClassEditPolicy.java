/*
 * Renames a class node in place: while typing, the ClassFigure name is set to the editor text and
 * repainted, and on commit a ClassCommand applies the text to the host's ClassElement. The preview
 * touches only the figure, so the model changes only when GEF executes the returned command.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.ClassFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.ClassCommand;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.parts.nodes.ClassEditPart;

public class ClassEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		String className = (String) edit.getCellEditor().getValue();
		// The host must be a ClassEditPart whose model is a ClassElement; any other host fails
		// with a ClassCastException.
		ClassEditPart classEP = (ClassEditPart) getHost();
		return new ClassCommand(
				(ClassElement) classEP.getModel(), className);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		String value = (String) request.getCellEditor().getValue();
		((ClassFigure)getHostFigure()).setName(value);
		getHostFigure().getUpdateManager().performUpdate();
	}

}
