/*
 * Border that pads all four sides of a figure and draws a horizontal rule along the top edge of
 * its padded area.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;

public class SeparatorBorder extends MarginBorder
{
  public SeparatorBorder() {
    super( IGraphicsConstants.SEPARATOR_BORDER_TOP_PADDING, IGraphicsConstants.SEPARATOR_BORDER_LEFT_PADDING,
        IGraphicsConstants.SEPARATOR_BORDER_BOTTOM_PADDING, IGraphicsConstants.SEPARATOR_BORDER_RIGHT_PADDING );
  }

  /*
   *  (non-Javadoc)
   * @see org.eclipse.draw2d.Border#paint(org.eclipse.draw2d.IFigure, org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
   */
  public void paint( IFigure figure, Graphics graphics, Insets insets ) {
    // getPaintRectangle returns the figure's bounds cropped by the insets handed to paint. The
    // rule therefore runs from the left to the right edge of that area on its top row, in the
    // graphics' current foreground color.
    Rectangle rec = getPaintRectangle( figure, insets );
    graphics.drawLine( rec.x, rec.y, rec.right(), rec.y );
  }
}
