/*
 * Shows one slot row of an object diagram, holding the attribute type, the slot name and its value
 * in an AttributeValueFigure. createFigure stores the figure and then fills it through
 * repaintFigure. Direct-edit and open requests show a cached NodeDirectEditManager. Editing
 * behaviour comes from AttributeValueEditPolicy, installed on top of the FlowElementEditPart
 * policies.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeValueFigure;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.AttributeValueEditPolicy;

public class SlotEditPart extends FlowElementEditPart implements PropertyChangeListener { 

	@Override
    protected IFigure createFigure() {
		figure = new AttributeValueFigure();
    	// repaintFigure casts the figure field, so it must be assigned before this call.
    	repaintFigure();
		return figure;
	}
    
	@Override
    protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new AttributeValueEditPolicy());
	}

	@Override
    protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				// null while Slot.Name is unset
				e.result = (String) getCastedModel().getPropertyValue("Slot.Name");
			}

			public void getName(AccessibleEvent e) {
				e.result = "slot value";
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#performRequest(Request)
	 */
	@Override
    public void performRequest(Request request) {
		// Every other request type is ignored, and super.performRequest is never called.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT || request.getType() == RequestConstants.REQ_OPEN) performDirectEdit();
	}
	
	/**
	 * Uses a NodeDirectEditManager for direct editing.
	 */
	private void performDirectEdit() {
		// The manager is lazily created once per part and kept for later edits.
		if (manager == null) {	
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		}
		manager.show();
	}	

	protected SlotElement getCastedModel(){
		return (SlotElement)getModel();
	}

	public void repaintFigure() {
		SlotElement slotEl = getCastedModel();
		AttributeValueFigure attributeValueFigure = (AttributeValueFigure)figure;
		
		// The type is read under the ObjectAttribute key while name and value use Slot keys; all
		// three reach fillAttributeValue unchanged, even when null.
		String type = (String) slotEl.getPropertyValue("ObjectAttribute.Type");
		String name = ((String)slotEl.getPropertyValue("Slot.Name"));
    	String value = ((String)slotEl.getPropertyValue("Slot.Value"));

		attributeValueFigure.fillAttributeValue(type, name, value);
	}
	
}
