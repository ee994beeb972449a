package org.jalsatia.editors.classdiagram.parts.connections;

import org.eclipse.draw2d.IFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.HierarchicFigure;
import org.jalsatia.editors.classdiagram.model.connections.ConnectionElement;
import org.jalsatia.editors.classdiagram.model.connections.InterfaceRealizationElement;

/**
 * EditPart for ConnectionEditParts that use the hierachic connection
 * (inheritance). If the model is an InterfaceRealizationElement, the
 * figure is created as an interface realization.
 * 
 */
public class HierarchicEditPart 
    extends ConnectionEditPart
{
    
    /**
     * An InterfaceRealizationElement is drawn as a realization (true); any other connection is
     * drawn as plain inheritance (false).
     */
    protected IFigure createFigure() {
        ConnectionElement connEl = getCastedModel();
        boolean isInterfaceRealization = false;
		
        if (connEl instanceof InterfaceRealizationElement)
        	isInterfaceRealization = true;			

        HierarchicFigure hierarchicFigure;
        if (isInterfaceRealization){
        	hierarchicFigure = new HierarchicFigure(true);
        } else {
        	hierarchicFigure = new HierarchicFigure(false);
        }
        return hierarchicFigure;
    }

    protected ConnectionElement getCastedModel(){
		return (ConnectionElement)getModel();
	}

    /**
     * The figure takes its kind only at creation, so a model change does not alter it.
     */
    public void repaintFigure(){
	    
	    }
}
