/*
 * Draws a comment as a folded-corner note holding word-wrapped text. The text sits in a flow page
 * that a stack layout stretches over the area inside the margins.
 */
package org.jalsatia.editors.classdiagram.graphics.nodes;

import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;
import org.jalsatia.editors.classdiagram.graphics.IGraphicsConstants;
import org.jalsatia.editors.classdiagram.graphics.nodes.atomics.FoldedCornerFigure;

/**
 * This class is used as a node figure in class diagram to visualize comments.
 *
 */
public class CommentFigure extends FoldedCornerFigure 
{
	private TextFlow textFlow;
	
	public CommentFigure(String commentText) 
	{
		super();
		
		// prefSize and minSize point to the same Dimension object, so both start at 80 by 70.
		minSize = new Dimension(IGraphicsConstants.COMMENT_DEFAULT_WIDTH, IGraphicsConstants.COMMENT_DEFAULT_HEIGHT);
		prefSize = minSize;
		
		// The top margin of 13 is larger than the 6 used on the other three sides.
		setBorder(new MarginBorder(IGraphicsConstants.COMMENT_TOP_MARGIN, IGraphicsConstants.COMMENT_OTHER_MARGIN, IGraphicsConstants.COMMENT_OTHER_MARGIN, IGraphicsConstants.COMMENT_OTHER_MARGIN));
		
		setLayoutManager(new StackLayout());
		
		FlowPage flowPage = new FlowPage();
		textFlow = new TextFlow(commentText);
		// Soft wrapping breaks lines at word boundaries within the page width.
		textFlow.setLayoutManager(new ParagraphTextLayout(textFlow, ParagraphTextLayout.WORD_WRAP_SOFT));
		flowPage.add(textFlow);
		add(flowPage);
	}

	public String getText() 
	{
		return textFlow.getText();
	}

	public void setText(String newText) 
	{
		textFlow.setText(newText);
	}
}
