package org.jalsatia.editors.classdiagram.graphics.connections;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.PolylineConnection;

/**
 * <p>Base abstract class for all connections, which uses as touchpoins chopboxes.</p>
 *
 */
public abstract class AbstractConnectionFigure extends PolylineConnection 
	implements IConnectionFigure 
{
	
	
	/**
	 * These are null until the matching setter runs, so both getters return null before that.
	 */
	private Figure startFigure;
	private Figure endFigure;
	private ChopboxAnchor startAnchor, endAnchor;

	/**
	 * Sets the end <code>Figure</code> and its Anchor (ChopboxAnchor) of this Connection.
	 */
	public void setEndFigure(Figure newEndFigure) 
	{
		endFigure = newEndFigure;
		
		// The anchor is created on the first call and only re-owned after that, so the same anchor
		// object stays the target anchor.
		if(endAnchor == null)
		{
			endAnchor = new ChopboxAnchor(newEndFigure);
		} else
		{
			endAnchor.setOwner(newEndFigure);
		}
		setTargetAnchor(endAnchor);
	}

	/**
	 * Sets the start <code>Figure</code> and its Anchor (ChopboxAnchor) of this Connection.
	 */
	public void setStartFigure(Figure newStartFigure) 
	{
		startFigure = newStartFigure;
		
		if(startAnchor == null) 
		{
			// startFigure was just set from newStartFigure, so this matches the end-figure branch.
			startAnchor = new ChopboxAnchor(startFigure);
		} else
		{ 
			startAnchor.setOwner(newStartFigure);
		}
		setSourceAnchor(startAnchor);
	}

	/**
	 * @return  The end Figure of this Connection 
	 */
	public Figure getEndFigure() 
	{
		return endFigure;
	}

	/**
	 * @return  The start Figure of this Connection 
	 */
	public Figure getStartFigure() 
	{
		return startFigure;
	}

}
