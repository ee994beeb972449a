/*
 * Base edit part for diagram connections: it installs reconnection and deletion policies,
 * registers itself as a property listener on its model while active, and turns model events into
 * refreshes. Source and endpoint events resync the connection lists, while a general change is run
 * on the SWT display thread and calls the subclass's repaintFigure before refreshVisuals.
 * Subclasses narrow getCastedModel to their own element type and put their drawing in
 * repaintFigure.
 */
package org.jalsatia.editors.classdiagram.parts.connections;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.model.ModelElement;
import org.jalsatia.editors.classdiagram.model.commands.ConnectionDeleteCommand;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.parts.IDiagramEditPart;

/**
 * Basic class for all -ConnectionEditParts. Implements method to react on
 * property changes and listens on model elements.
 * <p>
 * Implements <code>IDiagramEditPart</code> to refresh figure.
 * 
 */
public abstract class ConnectionEditPart
    extends AbstractConnectionEditPart
    implements PropertyChangeListener, IDiagramEditPart 
{

    protected void createEditPolicies() {
        // ConnectionEndpointEditPolicy for reconnection
        installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
            new ConnectionEndpointEditPolicy());
        installEditPolicy(EditPolicy.CONNECTION_ROLE,
    		new ConnectionEditPolicy(){
				// getCastedModel is resolved at delete time on the concrete subclass, so the
				// command receives the narrowed model element.
				protected Command getDeleteCommand(GroupRequest request) {
					return new ConnectionDeleteCommand(getCastedModel());
				}
          		});
	}
    
    public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("Connection.Source".equals(prop)){
			refreshSourceConnections();
		} else if ("Connection.Endpoint".equals(prop)){
			refreshTargetConnections();			
		} else if ("ModelElement.GeneralChange".equals(prop)) {
			// syncExec runs the update on the UI thread and blocks the notifying thread until it
			// finishes, since SWT widgets may only be touched from that thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					repaintFigure();
					refreshVisuals();
				}
			});
		}
	}
    
	protected ConnectionElement getCastedModel(){
		return (ConnectionElement)getModel();
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.EditPart#activate()
	 */	
	public void activate() {
		// The isActive guard keeps a second activate call from adding this part as a listener
		// twice; deactivate mirrors it so the listener is removed once.
		if (!isActive()) {
			super.activate();
	  		((ModelElement)getModel()).addPropertyChangeListener(this);			
		}
	}

	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((ModelElement)getModel()).removePropertyChangeListener(this);
		}
	}

	public void repaintAllFigures() {
		repaintFigure();
	}
}
