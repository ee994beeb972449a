/*
 * Draws a package as a name tab above a rectangular body that holds nested element figures at free
 * positions. The outer vertical stack has the tab strip first and the body container second.
 * PackageBorder paints the body outline below the tab strip's height, and NameBorder outlines the
 * tab on three sides so the body's top line closes it.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;
import org.jalsatia.plugin.JupePlugin;

/**
 * This Class is a visual representation of a package.
 * It can hold other classes and other figure classes like 
 * other references and dependencies.
 *
 */
public class PackageFigure extends NodeFigure 
{
	private Label nameLabel;
	private Figure outerMainFig;
	private Figure mainFig;
	
	public PackageFigure(String name) 
	{
		super();
		
		setSize(new Dimension(IGraphicsConstants.PACKAGE_MIN_WIDTH, IGraphicsConstants.PACKAGE_MIN_HEIGHT));
		
		// Drops the line border that NodeFigure sets, since the outline is painted by the two
		// custom borders instead.
		setBorder(null);
		setLayoutManager(new ToolbarLayout());
		
		Figure upperFig = new Figure();
		ToolbarLayout upperLayout = new ToolbarLayout();
		// Without minor-axis stretching the name label keeps its preferred width, so the tab is
		// only as wide as the name.
		upperLayout.setStretchMinorAxis(false);
		upperFig.setLayoutManager(upperLayout);
	
		nameLabel = new Label(name);
		nameLabel.setBorder(new NameBorder());
		nameLabel.setLabelAlignment(Label.LEFT);
		
		Image icon = JupePlugin.getDefault().getImageRegistry()
			.get("GRAPHICS_PACKAGE");
		nameLabel.setIcon(icon);
	
		// automatically handle the layout
		upperFig.add(nameLabel);
		add(upperFig);
		
		// Set after upperFig is created because the border reads its height on every paint.
		setBorder(new PackageBorder(upperFig));
		
		outerMainFig = new Figure();
		outerMainFig.setLayoutManager(new ToolbarLayout());
		
		add(outerMainFig);
		
		mainFig = new Figure();
		// XYLayout positions elements by their constraints. The margin of 10 keeps them off the
		// body outline, and the minimum size asks for at least 200 by 150 even when the package is
		// empty.
		mainFig.setBorder(new MarginBorder(IGraphicsConstants.PACKAGE_PADDING));
		mainFig.setMinimumSize(new Dimension(IGraphicsConstants.PACKAGE_MIN_WIDTH, IGraphicsConstants.PACKAGE_MIN_HEIGHT));
		mainFig.setLayoutManager(new XYLayout());
		outerMainFig.add(mainFig);
	}

	public void addElement(Figure elem) 
	{
		mainFig.add(elem);		
	}	
	
	public void removeElement(Figure elem) 
	{
		mainFig.remove(elem);
	}
	
	/*------------------- Getter and Setter -------------------*/


	public void setName(String newName) 
	{
		nameLabel.setText(newName);		
	}
	
	public String getName() 
	{
		return nameLabel.getText();	
	}

	public Figure getMainFigure() 
	{
		return mainFig;
	}
	
	/*------------------- Borders -------------------*/
	
	/**
	 * Draws the package body below the upper figure holding the name
	 */
	private class PackageBorder extends MarginBorder 
	{
		private Figure upperFigure;
	
		public PackageBorder(Figure newUpperFigure) 
		{
			super(0,0,0,0);
			upperFigure = newUpperFigure;
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) 
		{
			Rectangle r = getPaintRectangle(figure, insets);
			
			// Example: with r.y 0, height 150 and a tab strip 20 high, the top line is at y 20,
			// and the sides and bottom end at y 149.
			int y = r.y + upperFigure.getSize().height;
			int height = r.height - upperFigure.getSize().height;
			
			graphics.drawLine(r.x, y, r.x + r.width, y);
			graphics.drawLine(r.x, y, r.x, y + height - 1);
			graphics.drawLine(r.x + r.width - 1, y, r.x + r.width - 1, y + height - 1);
			graphics.drawLine(r.x, y + height - 1, r.x + r.width, y + height - 1);
		}
	}
	
	private class NameBorder extends MarginBorder 
	{
		public NameBorder() 
		{
			// The third MarginBorder argument is the bottom inset, which keeps the name off the
			// body line; the same inset on the right keeps it off the tab's right line.
			super(0,0,IGraphicsConstants.NAME_BORDER_BOTTOM_PADDING,IGraphicsConstants.NAME_BORDER_BOTTOM_PADDING);
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) 
		{
			Rectangle r = getPaintRectangle(figure, insets);
			// Only the top, left and right edges are drawn, since the body's top line forms the
			// bottom of the tab.
			graphics.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
			graphics.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
			graphics.drawLine(r.x + r.width -1 , r.y, r.x + r.width - 1, r.y + r.height - 1);
		}
	}
	
	
	public Label getNameLabel() 
	{
		return this.nameLabel;
	}

	
}
