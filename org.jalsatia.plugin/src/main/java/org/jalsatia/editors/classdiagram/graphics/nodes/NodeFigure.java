/*
 * Base box for diagram nodes with a plain line border, which is replaced by a new red or black one
 * when the problem flag is set or cleared.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.LineBorder;

/**
 * A normal node figure.
 *
 */
public class NodeFigure extends Figure 
{
	public NodeFigure() 
	{
		super();
		setBorder(new LineBorder());
	}

	protected void setFigureProblem(boolean problem) 
	{
		if(problem)
		{
			LineBorder redBorder = new LineBorder();
			redBorder.setColor(ColorConstants.red);
			setBorder(redBorder);
		}
		else 
		{
			LineBorder blackBorder = new LineBorder();
			blackBorder.setColor(ColorConstants.black);
			setBorder(blackBorder);
		}
	}

}
