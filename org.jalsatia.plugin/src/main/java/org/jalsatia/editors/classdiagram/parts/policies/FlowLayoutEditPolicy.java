package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.commands.FlowElementCreateCommand;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/**
 * Layout policy of the compartments of classes, interfaces and objects: creates attributes,
 * methods and slots in them. Their rows keep their order and stay in their container.
 */
public class FlowLayoutEditPolicy extends org.eclipse.gef.editpolicies.FlowLayoutEditPolicy {

	/**
	 * The compartments are laid out from top to bottom by a ToolbarLayout.
	 */
	protected boolean isHorizontal() {
		return false;
	}

	/**
	 * The object type of the request is the visibility of the new attribute or method.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		// Other new objects get null, which GEF treats as a command that cannot be executed.
		if (request.getNewObject() instanceof NodeModelElement) {
			// The host model is cast to IContainerElement, so only hosts whose model implements it
			// can carry this policy.
			return new FlowElementCreateCommand((NodeModelElement) request.getNewObject(),
					(IContainerElement) getHost().getModel(), request.getNewObjectType());
		}
		return null;
	}

	/**
	 * Returning null forbids dragging rows in from another container.
	 */
	protected Command createAddCommand(EditPart child, EditPart after) {
		return null;
	}

	/**
	 * Returning null forbids reordering rows within their container.
	 */
	protected Command createMoveChildCommand(EditPart child, EditPart after) {
		return null;
	}

}
