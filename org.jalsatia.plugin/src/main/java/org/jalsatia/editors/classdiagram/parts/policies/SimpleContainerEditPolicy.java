/*
 * Container policy that contributes no command for create requests and keeps the GEF superclass
 * behaviour for everything else.
 */
package org.jalsatia.editors.classdiagram.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class SimpleContainerEditPolicy extends org.eclipse.gef.editpolicies.ContainerEditPolicy {

    /* (non-Javadoc)
     * @see org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
     */
    protected Command getCreateCommand(CreateRequest request) {
            return null;
    }
	
}
