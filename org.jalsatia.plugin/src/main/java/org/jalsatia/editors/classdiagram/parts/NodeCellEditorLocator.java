/*
 * Sizes and places the SWT text of a direct edit so that it covers the edited figure's bounds in
 * the canvas control.
 */
package org.jalsatia.editors.classdiagram.parts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * Places the text of a direct edit over the figure of the edited element.
 */
public class NodeCellEditorLocator implements CellEditorLocator
{
	private IFigure figure;

	public NodeCellEditorLocator(IFigure nodeFigure) {
		figure = nodeFigure;
	}

	public void relocate(CellEditor cellEditor) {
		Text text = (Text) cellEditor.getControl();
		// The copy keeps translateToAbsolute from moving the figure's own bounds object.
		Rectangle rect = figure.getBounds().getCopy();
		figure.translateToAbsolute(rect);
		// Growing the rectangle by the trim of an empty client area makes the text's inner area,
		// not its border, match the figure.
		org.eclipse.swt.graphics.Rectangle trim = text.computeTrim(0, 0, 0, 0);
		rect.translate(trim.x, trim.y);
		rect.width += trim.width;
		rect.height += trim.height;
		text.setBounds(rect.x, rect.y, rect.width, rect.height);
	}
}
