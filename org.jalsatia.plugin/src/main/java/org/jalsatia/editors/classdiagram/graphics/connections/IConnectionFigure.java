package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.Figure;

/**
 * This interface is intended to be used as a connection between two nodes.
 * 
 */

public interface IConnectionFigure 
{
	/**
	 * @param newEndFigure The endFigure to set.
	 */
	void setEndFigure(Figure newEndFigure);
	/**
	 * @param newStartFigure The startFigure to set.
	 */
	void setStartFigure(Figure newStartFigure);
	/**
	 * @return endFigure
	 */
	Figure getEndFigure();
	/**
	 * @return startFigure
	 */
	Figure getStartFigure();
}
