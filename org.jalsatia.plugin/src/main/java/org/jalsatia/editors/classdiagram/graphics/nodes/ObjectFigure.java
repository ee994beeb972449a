package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.AttributeValueFigure;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.SeparatorBorder;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.UnderlineBorder;

/**
 * An object is a normal box showing the underlined "instance : class" caption and its attribute values
 * 
 */
public class ObjectFigure extends NodeFigure 
{
	private Label captionLabel;
	private Figure attributeValuesFigure;
	
	
	/**
	 * Constructor; sets layout manager and construct the captionLabel and attributFigure categories
	 * */
	public ObjectFigure(String className, String instanceName) 
	{
		super();

		ToolbarLayout layout = new ToolbarLayout();
		setLayoutManager(layout);

		// The caption reads "instance : class", for example "a : Foo".
		captionLabel = new Label(instanceName + IGraphicsConstants.OBJECT_SEPARATOR + className);
		captionLabel.setBorder(new UnderlineBorder(captionLabel));
		add(captionLabel);

		attributeValuesFigure = new Figure();
		// a layout of its own, as a layout keeps the preferred size of the figure it last measured
		attributeValuesFigure.setLayoutManager(new ToolbarLayout());
		attributeValuesFigure.setBorder(new SeparatorBorder());
		add(attributeValuesFigure);
	}

	/**
	 * AttributeValueFigure children go into the value compartment and are always appended. Other
	 * figures, including the caption and compartment added in the constructor, go to this figure
	 * at the given index.
	 */
	public void add(IFigure figure, Object constraint, int index) 
	{
		if(figure instanceof AttributeValueFigure)
		{
			attributeValuesFigure.add(figure, constraint, -1);
		}
		else
		{
			super.add(figure, constraint, index);
		}
	}
	
	/**
	 * Mirrors add, so values are removed from the compartment.
	 */
	public void remove(IFigure figure) 
	{
		if(figure instanceof AttributeValueFigure)
		{
			attributeValuesFigure.remove(figure);
		}
		else
		{
			super.remove(figure);
		}
	}

		
	
	/*------------------- Getter and Setter -------------------*/

	public void setCaption(String className, String instanceName) 
	{
		captionLabel.setText(instanceName + IGraphicsConstants.OBJECT_SEPARATOR + className);
	}

	public Label getCaptionLabel() 
	{
		return this.captionLabel;
	}

	public void setCaptionLabel(Label newCaptionLabel) 
	{
		// This only swaps the field. The label already added stays a child, and later setCaption
		// calls change the new label.
		this.captionLabel = newCaptionLabel;
	}
	
}
