/*
 * Shared base for class and interface boxes: it reacts to children being added or removed and
 * installs the container, component and flow-layout policies that make these boxes containers for
 * child elements. Every other event is passed on to the superclass.
 */
package org.jalsatia.editors.classdiagram.parts.nodes;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.widgets.Display;
import org.jalsatia.editors.classdiagram.parts.policies.ComponentEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.FlowLayoutEditPolicy;
import org.jalsatia.editors.classdiagram.parts.policies.SimpleContainerEditPolicy;

/**
 * Basic class for ClassEditPart and InterfaceEditPart. Installs the general
 * edit policies for classes and interfaces.
 * 
 */
public abstract class ClassInterfaceEditPart
    extends NodeEditPart
{	
    public void propertyChange(PropertyChangeEvent evt) {
       String propertyId = evt.getPropertyName();		
        if(propertyId.equals("NodeModelElement.ChildAdded") || 
                propertyId.equals("NodeModelElement.ChildRemoved")) {        
            // refreshChildren runs on the SWT display thread, which syncExec waits for, and brings
            // the child edit parts in line with the model's children.
            Display.getDefault().syncExec(new Runnable() {
                public synchronized void run() {
                    refreshChildren();                	
                }
            });
        }else{
            super.propertyChange(evt);
        }
    }

    protected void createEditPolicies() {
        super.createEditPolicies();
        // Installed after super, so any policy the superclass put in one of these roles is
        // replaced.
        installEditPolicy(EditPolicy.CONTAINER_ROLE,
            new SimpleContainerEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE,
            new ComponentEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE,
            new FlowLayoutEditPolicy());
    }
	
}
