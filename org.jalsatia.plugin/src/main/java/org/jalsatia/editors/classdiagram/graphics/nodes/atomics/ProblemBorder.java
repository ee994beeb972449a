/*
 * Border that marks a figure as faulty. It reserves only a bottom margin and paints a red,
 * round-capped line across the full width of the figure it was built for.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;

public class ProblemBorder extends MarginBorder 
{
  /**
   * This figure's bounds place the line; paint ignores the figure and insets it is passed.
   */
  private Figure owner;
  
  public ProblemBorder( Figure figure ) {
    // Only the bottom inset is non-zero, so the label's content is pushed up to leave room for the
    // line.
    super( 0, 0, IGraphicsConstants.PROBLEMLINE_BORDER_BOTTOM_PADDING, 0 );
    this.owner = figure;
  }
  
  /*
   *  (non-Javadoc)
   * @see org.eclipse.draw2d.Border#paint(org.eclipse.draw2d.IFigure, org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
   */
  public void paint( IFigure figure, Graphics graphics, Insets insets ) {
    Rectangle rec = owner.getBounds();
    graphics.setForegroundColor( ColorConstants.red );
    graphics.setLineCap( SWT.CAP_ROUND );
    // The line lies one pixel into the 3-pixel bottom margin, just below the content.
    graphics.drawLine( rec.x, rec.bottom() - IGraphicsConstants.PROBLEMLINE_BORDER_BOTTOM_PADDING + 1,
        rec.right(), rec.bottom() - IGraphicsConstants.PROBLEMLINE_BORDER_BOTTOM_PADDING + 1 );
  }
}
