/*
 * Lays out a class-like box as a vertical stack: a name label, then attribute and method
 * compartments that each stack their own rows left-aligned under a separator border. The
 * constructor only builds these parts, and subclasses add them, so their add order fixes the order
 * on screen. Children added later are routed by type, so attribute and method figures land in
 * their compartment rather than in the outer stack.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeFigure;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.MethodFigure;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.SeparatorBorder;

/**
 * Base implementation of both class and interface presentation.
 *
 */
public abstract class AbstractClassInterfaceFigure extends NodeFigure 
{
	protected Label nameLabel;
	protected Figure attributesFigure;
	protected Figure methodsFigure;
	
	public AbstractClassInterfaceFigure(String name) 
	{
		super();

		ToolbarLayout layout = new ToolbarLayout();
		setLayoutManager(layout);

		nameLabel = new Label(name);

		attributesFigure = new Figure();
		ToolbarLayout attributesLayout = new ToolbarLayout();
		attributesLayout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);
		attributesFigure.setLayoutManager(attributesLayout);
		attributesFigure.setBorder(new SeparatorBorder());

		methodsFigure = new Figure();
		ToolbarLayout methodsLayout = new ToolbarLayout();
		methodsLayout.setMinorAlignment(ToolbarLayout.ALIGN_TOPLEFT);
		methodsFigure.setLayoutManager(methodsLayout);
		methodsFigure.setBorder(new SeparatorBorder());
	}

	public void setName(String newName) 
	{
		if(nameLabel == null)
		{
			nameLabel = new Label(newName);
			add(nameLabel);
		}
		else
		{
			nameLabel.setText(newName);
		}
	}

	public String getName() 
	{
		return nameLabel.getText();
	}

	/**
	 * Draw2D's shorter add overloads funnel into this one, so the routing also applies to
	 * add(figure). The requested index is ignored for compartment rows, which are always appended.
	 */
	public void add(IFigure figure, Object constraint, int index) 
	{
		if(figure instanceof AttributeFigure)
		{
			attributesFigure.add(figure, constraint, -1);
		}
		else if(figure instanceof MethodFigure)
		{
			methodsFigure.add(figure, constraint, -1);
		}
		else
		{
			super.add(figure, constraint, index);
		}
	}
	
	/**
	 * Removal mirrors the routing in add.
	 */
	public void remove(IFigure figure) 
	{
		if(figure instanceof AttributeFigure)
		{
			attributesFigure.remove(figure);
		}
		else if(figure instanceof MethodFigure)
		{
			methodsFigure.remove(figure);
		}
		else
		{
			super.remove(figure);
		}
	}
	
	public Label getNameLabel()
	{
		return this.nameLabel;
	}

}
