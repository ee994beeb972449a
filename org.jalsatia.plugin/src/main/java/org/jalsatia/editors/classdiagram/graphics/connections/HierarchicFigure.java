package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolygonDecoration;

/**
 * Generalization is a line with a hollow triangle at the general end; an interface realization
 * draws the line dashed.
 *
 */
public class HierarchicFigure extends AbstractConnectionFigure 
{
	public HierarchicFigure(boolean isInterfaceRealization) 
	{
		super();
		
		PolygonDecoration decoration = new PolygonDecoration();
		// The default triangle template scaled by 10 and 6 gives a tip 10 pixels long and 12
		// pixels wide.
		decoration.setScale(10, 6);
		decoration.setBackgroundColor(ColorConstants.white);
		setTargetDecoration(decoration);
		
		if(isInterfaceRealization)
		{
			setLineStyle(Graphics.LINE_DASH);
		}
	}
}
