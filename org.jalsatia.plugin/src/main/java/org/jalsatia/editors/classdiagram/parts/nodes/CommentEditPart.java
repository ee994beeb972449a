/*
 * Shows a free-text comment note and lets the user edit its text in place. createFigure builds the
 * CommentFigure from the Comment.Text property and repaintFigure copies that text onto it again;
 * double-click and direct-edit requests open a NodeDirectEditManager that is created once and
 * reused.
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
import org.jalsatia.editors.classdiagram.graphics.nodes.CommentFigure;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.parts.NodeCellEditorLocator;
import org.jalsatia.editors.classdiagram.parts.NodeDirectEditManager;
import org.jalsatia.editors.classdiagram.parts.policies.CommentEditPolicy;

/**
 * EditPart for CommentElement.
 * 
 */
public class CommentEditPart 
    extends NodeEditPart 
    implements PropertyChangeListener
{

    protected IFigure createFigure() {
        CommentElement commentEl = getCastedModel();
        String text = (String)commentEl.getPropertyValue("Comment.Text");
        figure = new CommentFigure(text);        
        // The figure field is set first because repaintFigure reads that field rather than the
        // return value.
        repaintFigure();
        return figure;        
    }

    protected void createEditPolicies() {
	    super.createEditPolicies();
		// direct editing of the comment text
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new CommentEditPolicy());
    }
    
  	/*****************************************************************
  	 * Provides accessibility information for this edit part.
  	 */
  	protected AccessibleEditPart createAccessible() {
        return new AccessibleGraphicalEditPart() {
        	public void getValue(AccessibleControlEvent e) {
	    		// Screen readers get the comment text as the value and the fixed word "comment" as
	    		// the name.
	    		e.result = getCastedModel().getPropertyValue("Comment.Text").toString();	
        	}
        
        	public void getName(AccessibleEvent e){
	    		e.result = "comment";
        	}
        };
    }
	
	/**
	 * Direct-edit and open (double-click) requests are handled; every other request type is ignored.
	 */
	public void performRequest(Request request){
		// Open covers a double-click, so both gestures start the same in-place editor.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT || request.getType() == RequestConstants.REQ_OPEN)
			performDirectEdit();
	}
		
	private void performDirectEdit() {
		// Built lazily with a locator bound to this figure, so the first edit creates it and later
		// edits reuse it.
		if (manager == null)
			manager = new NodeDirectEditManager(this, new NodeCellEditorLocator(getFigure()));
		manager.show();
	}

	protected CommentElement getCastedModel(){
		return (CommentElement)getModel();
	}

    public void repaintFigure(){
        CommentElement commentEl = getCastedModel();
            
        CommentFigure commentFigure = (CommentFigure)figure;
        String text = (String)commentEl.getPropertyValue("Comment.Text");
        commentFigure.setText(text);
   }

}
