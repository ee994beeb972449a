/*
 * Draws a dependency as a dashed connection with an open arrowhead at the target and a stereotype
 * label near the middle. The constructor and setCaption both run checkCaption before
 * createCaptionText, so only the empty string or one of ten fixed keywords ever reaches the label.
 * Any other value throws IllegalArgumentException.
 */
package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Dependency is a dashed line with an open head and a label.
 *
 */
public class DependencyFigure extends AbstractConnectionFigure 
{
	private Label captionLabel;
	
	/**
	 * Initialize this DependencyFigure
	 */
	public DependencyFigure(String caption) 
	{
		super();

		PolylineDecoration decoration = new PolylineDecoration();
		decoration.setBackgroundColor(ColorConstants.white);
		setTargetDecoration(decoration);
		
		setLineStyle(Graphics.LINE_DASH);
		checkCaption(caption);
		
		PointList points = getPoints();
		int listLength = points.size();
		int middle = listLength/2;
		
		// The locator places the label above the midpoint of segment middle-1, with middle counted
		// from the points present when the constructor runs.
		MidpointLocator captionLocator = new MidpointLocator(this, middle-1);
		captionLocator.setRelativePosition(PositionConstants.NORTH);
		captionLabel = new Label(createCaptionText(caption));
		add(captionLabel, captionLocator);		
	}	
	
	private void checkCaption(String caption) 
	{
		// Matching is exact and case-sensitive, and a null caption fails here with a
		// NullPointerException from compareTo.
		if( caption.compareTo("") != 0 &&      
		    caption.compareTo("call") != 0 &&
		    caption.compareTo("create") != 0 &&
		    caption.compareTo("derive") != 0 &&
		    caption.compareTo("instantiate") != 0 &&
		    caption.compareTo("permit") != 0 &&
		    caption.compareTo("realize") != 0 &&
		    caption.compareTo("refine") != 0 &&
		    caption.compareTo("substitute") != 0 &&
		    caption.compareTo("trace") != 0 &&
		    caption.compareTo("use") != 0)
		{
			throw new IllegalArgumentException("unexpected value: " + caption);
		}
	}

	/**
	 * All captions have to be stereotypes, so <<caption>>
	 */
	private String createCaptionText(String theCaption) 
	{
		// An empty caption yields empty text rather than "<<>>", while "use" becomes "<<use>>".
		if(theCaption.compareTo("") == 0)
		{
			return new String("");
		}
		else
		{
			return new String("<<" + theCaption + ">>");
		} 
	}

	/**
	 * Sets the caption which will be shown near the middle of this DependencyFigure
	 */
	public void setCaption(String theCaption) 
	{
		checkCaption(theCaption);
		captionLabel.setText(createCaptionText(theCaption));
	}
}
