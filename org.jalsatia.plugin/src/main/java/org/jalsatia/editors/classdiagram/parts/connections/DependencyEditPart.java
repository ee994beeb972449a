/*
 * Shows a dependency connection whose caption text comes from an integer property translated by
 * DependencyElement.translateCaption, both when the figure is built and on every repaint.
 */
package org.jalsatia.editors.classdiagram.parts.connections;

import org.eclipse.draw2d.IFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.DependencyFigure;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.DependencyElement;

/**
 * EditPart for a DependencyElement.
 * 
 */
public class DependencyEditPart
    extends ConnectionEditPart
{
  
    protected IFigure createFigure() {
        ConnectionElement connEl = getCastedModel();        
        Integer captionNumber = (Integer)connEl.getPropertyValue("DependencyElement.Caption");
		// The figure field is set here rather than left to the caller because repaintFigure,
		// called next, reads and casts that field.
		figure = new DependencyFigure(DependencyElement.translateCaption(captionNumber.intValue()));
        repaintFigure();
        return figure;        
    }

    protected void createEditPolicies() {        
        super.createEditPolicies();
    }
	
	protected DependencyElement getCastedModel(){
		return (DependencyElement)getModel();
	}

    public void repaintFigure(){
        ConnectionElement connEl = getCastedModel();
        
		DependencyFigure dependencyFigure = (DependencyFigure)figure;
		// The caption property must hold a non-null Integer; a null value would fail at intValue.
		Integer captionNumber = (Integer)connEl.getPropertyValue("DependencyElement.Caption");
		dependencyFigure.setCaption(DependencyElement.translateCaption(captionNumber.intValue()));
    }
}
