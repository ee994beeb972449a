/*
 * Shows a class box with its name, an abstract marker and a visibility word, and supports renaming
 * it in place. createFigure builds the ClassFigure from the name and then calls repaintFigure,
 * which reads the name, abstract flag and visibility from the model again. Child handling and the
 * container, component and layout policies come from ClassInterfaceEditPart.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.jalsatia.editors.classdiagram.graphics.nodes.ClassFigure;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.ClassEditPolicy;

/**
 * EditPart for ClassElement.
 * 
 */
public class ClassEditPart
    extends ClassInterfaceEditPart
{
    
    protected IFigure createFigure() {
        ClassElement classEl = getCastedModel();        
        String name = (String)classEl.getPropertyValue("Class.Name");
        figure = new ClassFigure(name);
        // Must follow the figure assignment, since repaintFigure casts the figure field.
        repaintFigure();
        return figure;        
    }
    /*****************************************************************
     * Provides accessibility information for this edit part.
     */
    protected AccessibleEditPart createAccessible() {
        return new AccessibleGraphicalEditPart() {
            public void getValue(AccessibleControlEvent e) {
                e.result = getCastedModel().getPropertyValue("Class.Name").toString();
            }

            public void getName(AccessibleEvent e) {
                e.result = "class name";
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
		// Created once on the first request and then reused.
		if (manager == null)
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		manager.show();
	}
 
	protected ClassElement getCastedModel(){
		return (ClassElement)getModel();
	}

    public void repaintFigure(){
        ClassElement classEl = getCastedModel();
        ClassFigure classFigure = (ClassFigure)figure;

        String name = (String)classEl.getPropertyValue("Class.Name");
        classFigure.setName(name);
        
        Integer value =  (Integer)classEl.getPropertyValue("Class.Abstract");
        // 0 means concrete; any other number marks the class abstract.
        if (value.intValue() == 0)
        	classFigure.setAbstract(false);
        else classFigure.setAbstract(true);
        
        value =  (Integer)classEl.getPropertyValue("Class.Visibility");
        // 0 gives Public, 1 Protected, and any other number Private.
        if (value.intValue() == 0)
        	classFigure.setVisibility("Public");
        else if (value.intValue() == 1)
        	classFigure.setVisibility("Protected");
        else classFigure.setVisibility("Private");
    }

    @Override
    protected void createEditPolicies() {
    	// Runs after ClassInterfaceEditPart installs its policies, adding direct editing of the
    	// name on top of them.
    	super.createEditPolicies();
    	installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new ClassEditPolicy());
    }

}
