/*
 * Draws a connection as a dashed polyline between chopbox anchors, with no decorations or label.
 */
package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.Graphics;

/**
 * A normal conection - dashed.
 *
 */
public class CommentConnectionFigure extends AbstractConnectionFigure 
{
	public CommentConnectionFigure()
	{
		super();
		setLineStyle(Graphics.LINE_DASH);
	}

}
