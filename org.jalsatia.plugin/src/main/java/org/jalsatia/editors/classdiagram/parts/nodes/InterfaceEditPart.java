/*
 * Shows an interface box with its name and visibility and supports renaming it in place.
 * createFigure builds the InterfaceFigure from Interface.Name and calls repaintFigure, which sets
 * the name and visibility from the model again. Child handling and the container, component and
 * layout policies come from ClassInterfaceEditPart; this class adds direct editing, accessibility
 * text and the repaint.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.jalsatia.editors.classdiagram.graphics.nodes.InterfaceFigure;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.InterfaceEditPolicy;

/**
 * EditPart for InterfaceElements.
 * 
 */
public class InterfaceEditPart 
    extends ClassInterfaceEditPart
{

    protected IFigure createFigure() {
        InterfaceElement interfaceEl = getCastedModel();
        String name = (String)interfaceEl.getPropertyValue("Interface.Name");
        figure = new InterfaceFigure(name);
        // Comes after the field assignment because repaintFigure casts the figure field.
        repaintFigure();        
        return figure;
    }

    protected void createEditPolicies() {
        super.createEditPolicies();
        // Added after the inherited policies, giving the box direct editing of its name.
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new InterfaceEditPolicy());
    }
    /*****************************************************************
     * Provides accessibility information for this edit part.
     */
    protected AccessibleEditPart createAccessible() {
        return new AccessibleGraphicalEditPart() {
            public void getValue(AccessibleControlEvent e) {
                // The accessible value is the interface name and the accessible name is the fixed
                // label "interface name".
                e.result = getCastedModel().getPropertyValue("Interface.Name").toString();
            }

            public void getName(AccessibleEvent e) {
                e.result = "interface name";
            }
        };
    }
	
	/**
	 * Direct-edit and open (double-click) requests open the direct edit of the name.
	 */
	public void performRequest(Request request) {
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT || request.getType() == RequestConstants.REQ_OPEN) performDirectEdit();
	}
	private void performDirectEdit() {
		// Created on the first edit request and kept for later ones.
		if (manager == null)
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		manager.show();
	}

	protected InterfaceElement getCastedModel(){
		return (InterfaceElement)getModel();
	}

    public void repaintFigure(){
        InterfaceElement interfaceEl = getCastedModel();
        
        InterfaceFigure interfaceFigure = (InterfaceFigure)figure;
        interfaceFigure.setName((String)interfaceEl.getPropertyValue("Interface.Name"));
        
        Integer visibility =  (Integer)interfaceEl.getPropertyValue("Interface.Visibility");
        // 0 gives Public, 1 Protected, any other number Private; a null value fails at intValue.
        if (visibility.intValue() == 0)
        	interfaceFigure.setVisibility("Public");
        else if (visibility.intValue() == 1)
        	interfaceFigure.setVisibility("Protected");
        else interfaceFigure.setVisibility("Private");       
   }
}
