/*
 * Paints a note outline: a rectangle whose upper right corner is cut off diagonally, with the fold
 * drawn as two lines inside that corner.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;

/**
 * A note: a box whose upper right corner is folded down.
 *
 */
public class FoldedCornerFigure extends Figure 
{
	protected void paintFigure(Graphics graphics) 
	{
		Rectangle r = getBounds().getCopy();
		// Shrinking by one keeps the right and bottom lines inside the bounds. For example, x 10
		// with width 50 gives right() 60, one pixel outside, and after the decrement it is 59.
		r.width--;
		r.height--;
		int corner = IGraphicsConstants.DEFAULT_CORNER_SIZE;
		
		PointList outline = new PointList();
		outline.addPoint(r.x, r.y);
		outline.addPoint(r.right() - corner, r.y);
		outline.addPoint(r.right(), r.y + corner);
		outline.addPoint(r.right(), r.bottom());
		outline.addPoint(r.x, r.bottom());
		graphics.drawPolygon(outline);
		
		// the fold
		graphics.drawPolyline(new int[] { r.right() - corner, r.y, r.right() - corner, r.y + corner,
				r.right(), r.y + corner });
	}
}
