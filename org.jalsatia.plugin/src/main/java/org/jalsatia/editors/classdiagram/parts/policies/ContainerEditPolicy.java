/*
 * Container policy that contributes nothing to create requests and turns an orphan request into
 * one NodeOrphanChildCommand per selected edit part. Each command detaches that part's model from
 * the host's container model, and all of them are gathered in one compound so that a multi-part
 * orphan executes and undoes as a single step.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.jalsatia.editors.classdiagram.model.IContainerElement;
import org.jalsatia.editors.classdiagram.model.commands.NodeOrphanChildCommand;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;

/** Policy for edit parts that contain other edit parts. Provides "orphan" command {@link NodeOrphanChildCommand} that will
 *  remove child node model from its parental container model.
 */
public class ContainerEditPolicy extends org.eclipse.gef.editpolicies.ContainerEditPolicy {

	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
	 */
	protected Command getCreateCommand(CreateRequest request) {
		// Returning null makes this policy contribute no command to creation requests.
		return null;
	}
	
	

    /**
     * Called when edit parts leave the host, for example when they are dragged into another
     * container.
     */
    protected Command getOrphanChildrenCommand(GroupRequest request) {
        List parts = request.getEditParts();
        CompoundCommand result = new CompoundCommand("compound orphan command");
        for (Iterator it = parts.iterator(); it.hasNext();) {
                EditPart part = (EditPart) it.next();
                // The host model must implement IContainerElement and every moved part's model
                // must be a NodeModelElement, or the casts fail.
                NodeOrphanChildCommand orphan = new NodeOrphanChildCommand((IContainerElement) getHost().getModel(),
                                (NodeModelElement) part.getModel());
                orphan.setLabel("orphan command");
                result.add(orphan);
        }
        // unwrap returns the lone command when one part is orphaned, the compound for several, and
        // an unexecutable command for an empty list.
        return result.unwrap();
    }
    

}
