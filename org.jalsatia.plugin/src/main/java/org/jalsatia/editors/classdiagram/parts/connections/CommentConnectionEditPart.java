/*
 * Draws a comment link between diagram nodes with a CommentConnectionFigure and keeps the shared
 * connection behaviour of ConnectionEditPart unchanged.
 */
package org.jalsatia.editors.classdiagram.parts.connections;

import org.eclipse.draw2d.IFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.CommentConnectionFigure;
import org.jalsatia.editors.classdiagram.model.connections.CommentConnectionElement;

public class CommentConnectionEditPart 
    extends ConnectionEditPart
{

    @Override
    protected IFigure createFigure() {
        return new CommentConnectionFigure();
    }

    @Override
    protected void createEditPolicies() {        
        super.createEditPolicies();
    }    

    @Override
    protected CommentConnectionElement getCastedModel(){
		return (CommentConnectionElement)getModel();
	}

    /**
     * Empty because nothing from the model is copied onto this figure; a general-change event
     * still goes on to refreshVisuals in the base class.
     */
    public void repaintFigure(){
	    
        }

}
