/*
 * Edits an object node's caption, written as "type : instance", in place. Both commit and preview
 * split the editor text at colons and trim the first two pieces into type and instance. Text
 * without a colon keeps the text as type and uses a syntax hint string as instance. The commit
 * hands the pair to an ObjectCommand for the host's ObjectElement.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.ObjectFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.ObjectCommand;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.parts.nodes.ObjectEditPart;

public class ObjectEditPolicy extends DirectEditPolicy {

	/**
	 * Written and read only within getDirectEditCommand, so these fields just keep the last
	 * committed pair.
	 */
	private String objectType;
	private String objectInstance;

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		String objectCaption = (String) edit.getCellEditor().getValue();
		// A limit of 0 drops trailing empty strings, so "Car:" gives one piece and takes the hint
		// branch, while "Car : a : b" gives three pieces and "b" is ignored.
		String[] splittedCaption = objectCaption.split(":", 0);
		objectType = splittedCaption[0].trim();
		if (splittedCaption.length >= 2) {
			objectInstance = splittedCaption[1].trim();
		} else {
			// The hint is stored in the model as the instance name.
			objectInstance = "syntax 'type : instance'";
		}
		ObjectEditPart objectEP = (ObjectEditPart) getHost();
		return new ObjectCommand(
				(ObjectElement) objectEP.getModel(), objectType, objectInstance);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		String value = (String) request.getCellEditor().getValue();
		// Uses the same split as the commit, so a caption containing a colon previews exactly the
		// pair that will be stored.
		String[] splittedValue = value.split(":", 0);
		String oType = splittedValue[0].trim();
		String oInstance = "";
		if (splittedValue.length >= 2) {
			oInstance = splittedValue[1].trim();
		} else {
			// Without a colon the preview shows the syntax hint that the command stores, split
			// across instance and type.
			oType = "instance'";
			oInstance = "syntax 'type";
		}
		((ObjectFigure)getHostFigure()).setCaption(oType, oInstance);
		getHostFigure().getUpdateManager().performUpdate();
	}

}
