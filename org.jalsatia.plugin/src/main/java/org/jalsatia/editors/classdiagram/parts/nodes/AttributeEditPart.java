/*
 * Shows one attribute line inside a container box and lets the user rename it in place.
 * repaintFigure builds a UML-style text from the model's name, type, multiplicity, initial value
 * and flags and passes it with a visibility word to the AttributeFigure; createFigure builds an
 * empty figure and calls it once. Direct-edit and open requests both go to a lazily created
 * NodeDirectEditManager kept in the inherited manager field.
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
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeFigure;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.AttributeEditPolicy;

/**
 * EditPart for an AttributeElement.
 * 
 */
public class AttributeEditPart 
    extends FlowElementEditPart
    implements PropertyChangeListener 
{
 
    protected IFigure createFigure() {
        /* The AttributeFigure is created empty here and
         * filled with the data of the model by repaintFigure.
         */
        figure = new AttributeFigure();
        // repaintFigure reads the figure field, so the field has to be set before this call.
        repaintFigure();
        return figure;
    }

    protected void createEditPolicies() {
    	super.createEditPolicies();
    	// Installed after the superclass's component policy, so both roles are present.
    	installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new AttributeEditPolicy());
    }
 
    /*****************************************************************
     * Provides accessibility information for this edit part.
     */
    protected AccessibleEditPart createAccessible() {
        return new AccessibleGraphicalEditPart() {
            public void getValue(AccessibleControlEvent e) {
                e.result = getCastedModel().getPropertyValue("Attribute.Name").toString();
            }

            public void getName(AccessibleEvent e) {
                e.result = "attribute";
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
		// The manager is built on first use and reused for later edits, positioned by a locator
		// tied to this figure.
		if (manager == null)
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		manager.show();
	}

    protected AttributeElement getCastedModel(){
		return (AttributeElement)getModel();
	}
 
    public void repaintFigure(){
    	AttributeElement attributeEl = getCastedModel();        
        AttributeFigure attributeFigure = (AttributeFigure)figure;
        
        String name = (String) attributeEl.getPropertyValue("Attribute.Name");
        String type = (String) attributeEl.getPropertyValue("Attribute.Type");
        String multiplicity = (String) attributeEl.getPropertyValue("Attribute.Multiplicity");
        String initialValue = (String) attributeEl.getPropertyValue("Attribute.InitalValue");
        // These flags are compared with 1 below; any other value, 0 included, leaves the marker
        // out. The Integer values must not be null.
        int derivedAtt = ((Integer) attributeEl.getPropertyValue("Attribute.Derived")).intValue();
        int derivedUnionAtt = ((Integer) attributeEl.getPropertyValue("Attribute.DerivedUnion")).intValue();
        int readOnlyInt = ((Integer) attributeEl.getPropertyValue("Attribute.ReadOnly")).intValue();
        int orderedInt = ((Integer) attributeEl.getPropertyValue("Attribute.Ordered")).intValue();

        
        // put the display text together
        String text = new String("");
        
        // Derived and derived-union attributes get the same leading slash.
        if(derivedAtt == 1 || derivedUnionAtt == 1){
        	text = "/" + text;
        }
        
        text = text.concat(name + " : " + type);
        
        // An empty multiplicity and 1..1 are both left out, so "size" of type "int" with "0..*"
        // reads "size : int [0..*]".
        if(! (multiplicity.equals("") || multiplicity.equals("1..1")) ){
        	text = text.concat(" [" + multiplicity + "]");
        }
        
        // An initial value is appended only when it is set and not empty.
        if (initialValue != null && ! initialValue.equals("") ){
        	text = text.concat(" = " + initialValue);
        }
        	
        // With both flags set the suffix is " {ordered, readOnly}"; with only readOnly it is "
        // {readOnly}". For example derived "size", "int", "0..*", initial "0" and both flags give
        // "/size : int [0..*] = 0 {ordered, readOnly}".
        if(readOnlyInt == 1 || orderedInt == 1){
        	text = text.concat(" {");
        	if (orderedInt == 1){
        		text = text.concat("ordered");
        	}
        	if (readOnlyInt == 1){
        		if (orderedInt == 1) text = text.concat(", ");
            	text = text.concat("readOnly");
        	}
        	text = text.concat("}");
        }

        Integer visibility = (Integer) attributeEl.getPropertyValue("Attribute.Visibility");
        // 0 maps to Public, 1 to Protected, and every other number to Private.
        if (visibility.intValue() == 0){
        	attributeFigure.fillAttribute(text, "Public");
        } else if (visibility.intValue() == 1){
        	attributeFigure.fillAttribute(text, "Protected");
        } else {
            attributeFigure.fillAttribute(text, "Private");        	        	
        }
    }
}
