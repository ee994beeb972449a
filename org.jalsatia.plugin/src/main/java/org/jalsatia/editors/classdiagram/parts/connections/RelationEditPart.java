/*
 * Shows an association, aggregation or composition link and copies its direction, caption and both
 * end multiplicities from the model onto a RelationFigure. createFigure maps the type number to a
 * name, builds the figure with it and then calls repaintFigure, which resets the figure and
 * applies every property again. Both methods write the shared relationType field.
 */
package org.jalsatia.editors.classdiagram.parts.connections;

import org.eclipse.draw2d.IFigure;
import org.jalsatia.editors.classdiagram.graphics.connections.RelationFigure;
import org.jalsatia.editors.classdiagram.model.connections.RelationElement;

/**
 * EditPart for a RelationElement.
 * 
 */
public class RelationEditPart 
    extends ConnectionEditPart
{
   
	/**
	 * Type name derived from the Connection.RelationType number: 0 gives Association, 1
	 * Aggregation, 2 Composition.
	 */
	private String relationType;
	
    protected IFigure createFigure() {
    	RelationElement relationElement = getCastedModel();
		Integer type = (Integer)relationElement.getPropertyValue("Connection.RelationType");
		
		switch (type.intValue()){
	        case 0:
	        	relationType = "Association";
	        	break;
	        case 1:
	        	relationType = "Aggregation";
	        	break;
	        case 2:
	        	relationType = "Composition";
	        	break;
		}	
		
		// Assigned to the figure field before repaintFigure because that method casts the field
		// rather than taking the figure as an argument.
		figure = new RelationFigure(relationType);
		repaintFigure();
        
        return figure;        
    }

    protected RelationElement getCastedModel(){
		return (RelationElement)getModel();
	}

    public void repaintFigure(){
        RelationElement relationElement = getCastedModel();        
		RelationFigure relationFigure = (RelationFigure)figure;
		
		// Reset before the setters on every repaint, including the first one made from
		// createFigure.
		relationFigure.emptyFigure();
		
		Integer type = (Integer)relationElement.getPropertyValue("Connection.RelationType");
		Integer isDirected = (Integer)relationElement.getPropertyValue("Connection.RelationDirected");
		// Each of these text properties must be non-null, as toString is called on it directly.
		String relCaption = relationElement.getPropertyValue("Connection.RelationCaption").toString();
		String startMult = relationElement.getPropertyValue("Connection.RelationStartMult").toString();
		String endMult = relationElement.getPropertyValue("Connection.RelationEndMult").toString();
		String startMultDesc = relationElement.getPropertyValue("Connection.RelationStartMultDesc").toString();
		String endMultDesc = relationElement.getPropertyValue("Connection.RelationEndMultDesc").toString();
		
		switch (type.intValue()){
	        case 0:
	        	relationType = "Association";
	        	break;
	        case 1:
	        	relationType = "Aggregation";
	        	break;
	        case 2:
	        	relationType = "Composition";
	        	break;
		}
		relationFigure.setType(relationType);
		
		// Only 0 means undirected; any other number, such as 2, marks the relation as directed.
		if(isDirected.intValue() == 0){
			relationFigure.setDirected(false);			
		}else{
			relationFigure.setDirected(true);		
		}
        
		relationFigure.setStartMultiplicity(startMult);
		relationFigure.setEndMultiplicity(endMult);
		relationFigure.setStartMultiplicityDescription(startMultDesc);
		relationFigure.setEndMultiplicityDescription(endMultDesc);
		relationFigure.setCaption(relCaption);
    }
}
