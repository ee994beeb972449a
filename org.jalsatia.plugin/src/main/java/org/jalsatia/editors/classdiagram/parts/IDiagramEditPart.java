package org.jalsatia.editors.classdiagram.parts;

/**
 * An edit part whose figure shows the data of its model element.
 */
public interface IDiagramEditPart
{
	/**
	 * Fills the figure of this part with the current data of the model.
	 */
	void repaintFigure();

	/**
	 * Repaints the figure of this part and those of all its children.
	 */
	void repaintAllFigures();
}
