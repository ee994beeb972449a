/*
 * Draws a relation as a connection with five text labels, each a child placed by a locator: the
 * caption at the middle and a multiplicity and a description near each end. The setters only
 * change label texts or decorations, so the model values are pushed in from outside. setType
 * decides the start decoration and setDirected the end decoration. emptyFigure clears both
 * decorations along with all the texts.
 */
package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.PointList;
import org.jalsatia.editors.classdiagram.IConstants;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;

/**
 * Association, aggregation or composition: a line with a caption in the middle, a multiplicity and
 * a description at each end, a rhombus at the start for aggregation (hollow) and composition
 * (filled), and an open arrow at the end when the relation is directed.
 *
 */
public class RelationFigure extends AbstractConnectionFigure 
{
	private Label captionLabel;
	private Label startMultiplicityLabel;
	private Label endMultiplicityLabel;
	private Label startDescriptionLabel;
	private Label endDescriptionLabel;
	
	public RelationFigure(String type) 
	{
		super();
		
		// Index 0 takes the midpoint of the first segment of the route, and NORTH places the
		// caption above that point rather than centred on the line.
		MidpointLocator captionLocator = new MidpointLocator(this, 0);
		captionLocator.setRelativePosition(PositionConstants.NORTH);
		captionLabel = addLabel(captionLocator);
		// multiplicities on one side of each end, descriptions on the other
		startMultiplicityLabel = addLabel(createEndLocator(false, IGraphicsConstants.MULT_U_DIST, IGraphicsConstants.MULT_V_DIST));
		endMultiplicityLabel = addLabel(createEndLocator(true, IGraphicsConstants.MULT_U_DIST, IGraphicsConstants.MULT_V_DIST));
		// Descriptions use the larger distance along the line, so they sit farther from the node
		// than the multiplicity at the same end.
		startDescriptionLabel = addLabel(createEndLocator(false, IGraphicsConstants.MULT_U_DIST_LARGE, -IGraphicsConstants.MULT_V_DIST));
		endDescriptionLabel = addLabel(createEndLocator(true, IGraphicsConstants.MULT_U_DIST_LARGE, -IGraphicsConstants.MULT_V_DIST));
		
		// Runs once here so that a figure made for an aggregation or composition has its rhombus
		// before any later call.
		setType(type);
	}
	
	/**
	 * Each label starts empty and is added with its locator as the layout constraint, so it moves
	 * with the locator rather than keeping a fixed position.
	 */
	private Label addLabel(Locator locator) 
	{
		Label label = new Label();
		add(label, locator);
		return label;
	}
	
	/**
	 * With atEnd false the locator anchors at the source end, and with true at the target end.
	 * uDistance is measured along the connection from that endpoint, and vDistance is measured
	 * across it.
	 */
	private Locator createEndLocator(boolean atEnd, int uDistance, int vDistance) 
	{
		ConnectionEndpointLocator locator = new ConnectionEndpointLocator(this, atEnd);
		locator.setUDistance(uDistance);
		locator.setVDistance(vDistance);
		return locator;
	}
	
	/**
	 * Clears all texts and both decorations.
	 */
	public void emptyFigure() 
	{
		captionLabel.setText("");
		startMultiplicityLabel.setText("");
		endMultiplicityLabel.setText("");
		startDescriptionLabel.setText("");
		endDescriptionLabel.setText("");
		// Nothing remembers the removed decorations, so setType and setDirected must be called
		// again to restore them.
		setSourceDecoration(null);
		setTargetDecoration(null);
	}
	
	/**
	 * "Aggregation" and "Composition" put a rhombus at the start; any other type none.
	 */
	public void setType(String type) 
	{
		if(IConstants.AGGREGATION_STR.equals(type) || IConstants.COMPOSITION_STR.equals(type))
		{
			// The tip at 0,0 sits on the start point, and the shape runs two rhombus heights back
			// along the line and one width to either side. It is then scaled by ARROW_SIZE in both
			// directions.
			PointList rhombus = new PointList();
			rhombus.addPoint(0, 0);
			rhombus.addPoint(-IGraphicsConstants.RHOMBUS_HEIGHT, IGraphicsConstants.RHOMBUS_WIDTH);
			rhombus.addPoint(-2 * IGraphicsConstants.RHOMBUS_HEIGHT, 0);
			rhombus.addPoint(-IGraphicsConstants.RHOMBUS_HEIGHT, -IGraphicsConstants.RHOMBUS_WIDTH);
			PolygonDecoration decoration = new PolygonDecoration();
			decoration.setTemplate(rhombus);
			decoration.setScale(IGraphicsConstants.ARROW_SIZE, IGraphicsConstants.ARROW_SIZE);
			// The background fills the polygon, so a composition gets a filled rhombus and an
			// aggregation a hollow one.
			decoration.setBackgroundColor(IConstants.COMPOSITION_STR.equals(type) ? ColorConstants.black : ColorConstants.white);
			setSourceDecoration(decoration);
		}
		else
		{
			// Null, an association string and any unknown type all end here and remove a
			// previously set rhombus.
			setSourceDecoration(null);
		}
	}
	
	public void setDirected(boolean directed) 
	{
		// A PolylineDecoration draws only lines, which gives the open arrow; a new one is made on
		// each call.
		setTargetDecoration(directed ? new PolylineDecoration() : null);
	}
	
	public void setCaption(String caption) 
	{
		captionLabel.setText(caption);
	}
	
	public void setStartMultiplicity(String multiplicity) 
	{
		startMultiplicityLabel.setText(multiplicity);
	}
	
	public void setEndMultiplicity(String multiplicity) 
	{
		endMultiplicityLabel.setText(multiplicity);
	}
	
	public void setStartMultiplicityDescription(String description) 
	{
		startDescriptionLabel.setText(description);
	}
	
	public void setEndMultiplicityDescription(String description) 
	{
		endDescriptionLabel.setText(description);
	}
}
