/*
 * Renames a package node in place: the PackageFigure name follows the editor text during editing,
 * and on commit a PackageCommand applies the text to the host's PackageElement. The figure change
 * is only a preview; the model is updated when the returned command executes.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.jalsatia.editors.classdiagram.graphics.nodes.PackageFigure;
import org.jalsatia.editors.classdiagram.model.commands.directedit.PackageCommand;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.parts.nodes.PackageEditPart;

public class PackageEditPolicy extends DirectEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected Command getDirectEditCommand(DirectEditRequest edit) {
		
		String packageText = (String) edit.getCellEditor().getValue();
		// The host must be a PackageEditPart whose model is a PackageElement.
		PackageEditPart packageEP = (PackageEditPart) getHost();
		return new PackageCommand(
				(PackageElement) packageEP.getModel(), packageText);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
		
		String value = (String) request.getCellEditor().getValue();
		((PackageFigure)getHostFigure()).setName(value);
		// Repaints at once so the new name shows before commit.
		getHostFigure().getUpdateManager().performUpdate();
	}

}
