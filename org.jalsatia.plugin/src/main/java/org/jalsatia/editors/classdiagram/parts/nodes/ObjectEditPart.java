/*
 * Shows an object node whose caption combines its type and instance name, and whose child elements
 * are laid out in a flow. The part is a container with its own edit policies. Model events for an
 * added or removed child rebuild the child edit parts on the SWT display thread. All other
 * property events go to NodeEditPart.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.graphics.nodes.ObjectFigure;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.ComponentEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.FlowLayoutEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.ObjectEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.SimpleContainerEditPolicy;

public class ObjectEditPart extends NodeEditPart implements PropertyChangeListener { 

    protected IFigure createFigure() {
    	ObjectElement objectEl = getCastedModel();
    	String typeName = (String)objectEl.getPropertyValue("Object.Type");
    	String instanceName = (String)objectEl.getPropertyValue("Object.InstanceName");
    	
		// The figure gets its initial caption from the constructor, and repaintFigure then sets it
		// again through setCaption, which later updates also use.
		figure = new ObjectFigure(typeName, instanceName);
    	
    	repaintFigure();
		return figure;
	}
	
	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				e.result = getCastedModel().getPropertyValue("Object.InstanceName").toString();
			}

			public void getName(AccessibleEvent e) {
				e.result = "object";
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#performRequest(Request)
	 */
	public void performRequest(Request req) {
		// Only direct-edit and open requests are handled; other requests are dropped without
		// reaching the superclass.
		if (req.getType() == RequestConstants.REQ_DIRECT_EDIT || req.getType() == RequestConstants.REQ_OPEN) performDirectEdit();
	}
	
	/**
	 * Uses a NodeDirectEditManager for direct editing.
	 */
	private void performDirectEdit() {
		// Created on first use and cached, so each later edit shows the same manager.
		if (manager == null) {	
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		}
		manager.show();
	}	

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new ObjectEditPolicy());
		// These roles are plain string keys; installing under a key the superclass already used
		// would replace that policy.
		installEditPolicy("ContainerEditPolicy", new SimpleContainerEditPolicy());
		installEditPolicy("ComponentEditPolicy", new ComponentEditPolicy());
		installEditPolicy("LayoutEditPolicy", new FlowLayoutEditPolicy());
	}
	
	protected ObjectElement getCastedModel(){
		return (ObjectElement)getModel();
	}

	public void repaintFigure() {
		ObjectElement objectEl = getCastedModel();
		ObjectFigure objectFigure = (ObjectFigure)figure;
		
		// The caption is re-read from both model properties on every repaint, so either property
		// changing is reflected.
		objectFigure.setCaption(((String)objectEl.getPropertyValue("Object.Type")),((String)objectEl.getPropertyValue("Object.InstanceName")));
	}

	public void propertyChange(final PropertyChangeEvent evt) {
		String propertyId = evt.getPropertyName();
		// syncExec runs the refresh on the display thread and blocks the caller until it finishes,
		// so events fired off the UI thread still update the figures. Child events are not
		// forwarded to the superclass.
		if( propertyId.equals("NodeModelElement.ChildAdded") ||  propertyId.equals("NodeModelElement.ChildRemoved")){
			Display.getDefault().syncExec(new Runnable(){
				public synchronized void run(){
					ObjectEditPart.this.refreshChildren();
				}
			});
		} else {
			super.propertyChange(evt);
		}
	}
	
}
