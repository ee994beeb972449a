/*
 * Shows one method row of a class diagram and lets the user edit it in place. createFigure builds
 * a MethodFigure and repaintFigure fills it from the MethodElement's properties. A direct-edit or
 * open request shows a NodeDirectEditManager, which is created once and then reused. createFigure
 * must store the inherited figure field before calling repaintFigure, because repaintFigure casts
 * that field.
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
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.MethodFigure;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.MethodEditPolicy;

public class MethodEditPart extends FlowElementEditPart implements PropertyChangeListener { 

	@Override
    protected IFigure createFigure() {
		figure = new MethodFigure();
    	// Must follow the assignment above, since repaintFigure reads the figure field rather than
    	// this method's return value.
    	repaintFigure();
		return figure;
	}
	
	@Override
    protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new MethodEditPolicy());
	}

	@Override
    protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getValue(AccessibleControlEvent e) {
				e.result = getCastedModel().getPropertyValue("Method.Name").toString();
			}

			public void getName(AccessibleEvent e) {
				e.result = "method";
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#performRequest(Request)
	 */
	@Override
   public void performRequest(Request request) {
		// Any other request type is ignored here, and the superclass handler is not called for it.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT || request.getType() == RequestConstants.REQ_OPEN) performDirectEdit();
	}
	
	/**
	 * Uses a NodeDirectEditManager for direct editing.
	 */
	private void performDirectEdit(){
		// The manager and its locator are built on the first edit and kept, so later edits reuse
		// the same locator bound to this part's figure.
		if (manager == null) {
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		}
		manager.show();
	}	

	protected MethodElement getCastedModel(){
		return (MethodElement)getModel();
	}

	public void repaintFigure() {
		MethodElement methodEl = getCastedModel();
		MethodFigure methodFigure = (MethodFigure)figure;
		
    	// The label is built from these values: name "getX", parameters "int i", return type "int"
    	// and query 1 give "getX(int i) : int {query}". All three strings must be non-null,
    	// because equals and concat are called on them.
    	String name = (String)methodEl.getPropertyValue("Method.Name");
    	String parameters = (String)methodEl.getPropertyValue("Method.Parameters");
    	String returntype = (String)methodEl.getPropertyValue("Method.ReturnType");
    	Integer queryInt = (Integer) methodEl.getPropertyValue("Method.Query");
    	Integer abstractInt = (Integer) methodEl.getPropertyValue("Method.Abstract");
    	Integer staticInt = (Integer) methodEl.getPropertyValue("Method.Static");

		String text = new String("");
		text = text.concat(name);
		
		// Empty parameters still produce "()", so a method without arguments reads "getX()".
		if(!parameters.equals("")) {
			text = text.concat("("+parameters+")");
		}
		else
			text = text.concat("()");
		
		// An empty return type leaves out the " : type" suffix entirely.
		if(!returntype.equals("")) {
			text = text.concat(" : "+returntype);
		}
				
		if(queryInt.intValue() == 1)
			text = text.concat(" {query}");
		
    	Integer visibility = (Integer)methodEl.getPropertyValue("Method.Visibility");
    	// 0 maps to Public and 1 to Protected; any other value, including unexpected ones, falls
    	// through to Private.
    	if(visibility.intValue() == 0)
    		methodFigure.fillMethod(text, "Public");
    	else if(visibility.intValue() == 1)
    		methodFigure.fillMethod(text, "Protected");
    	else
    		methodFigure.fillMethod(text, "Private");
    	
    	// Only the value 1 sets the abstract and static flags; every other value clears them, so a
    	// repaint also resets flags that were on before.
    	if(abstractInt.intValue() == 1)
    		methodFigure.setAbstract(true);
    	else
    		methodFigure.setAbstract(false);
    	
    	if(staticInt.intValue() == 1)
    		methodFigure.setStatic(true);
    	else
    		methodFigure.setStatic(false);
	}
	
}
