/*
 * Border that underlines only the text of a label, leaving its icon unmarked, and reserves a
 * bottom margin so the line has room.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes.atomics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;

public class UnderlineBorder extends MarginBorder
{
  /**
   * The label whose text bounds place the line. It is fixed at construction and need not be the
   * figure passed to paint.
   */
  private Label label;
  
  public UnderlineBorder( Label label ) {
    super( 0, 0, IGraphicsConstants.UNDERLINE_BORDER_BOTTOM_PADDING, 0 );
    this.label = label;
  }
  
  /*
   *  (non-Javadoc)
   * @see org.eclipse.draw2d.Border#paint(org.eclipse.draw2d.IFigure, org.eclipse.draw2d.Graphics, org.eclipse.draw2d.geometry.Insets)
   */
  public void paint( IFigure figure, Graphics graphics, Insets insets ) {
    // The line spans the width of the text bounds and sits padding minus one pixel above their
    // bottom edge: with a bottom at y and padding p it is drawn at y − p + 1.
    Rectangle rec = label.getTextBounds();
    graphics.drawLine( rec.x, rec.bottom() - IGraphicsConstants.UNDERLINE_BORDER_BOTTOM_PADDING + 1,
        rec.right(), rec.bottom() - IGraphicsConstants.UNDERLINE_BORDER_BOTTOM_PADDING + 1 );
  }
}
