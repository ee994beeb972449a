package org.jalsatia.editors.classdiagram.graphics;

/**
 * All constants used for drawing of graphical elements.
 *
 */

public interface IGraphicsConstants 
{
	
	/**
	 * type-indep constants
	 * */

	
	/**
	 * The number of pixels the arrow is drawn back from a 
	 * shape when drawn on a perpendicular line
	 */	  
	int ARROW_SIZE = 2;
	/**
	 * Half the length and half the width of the rhombus that RelationFigure draws at an aggregation
	 * or composition end.
	 */
	int RHOMBUS_HEIGHT = 3;
	int RHOMBUS_WIDTH = 2;
	
	/**
	 * constants for pattern shape dimensions
	 */	 
	// e.g. the distance in u-dir between the points in the sink box
	int MULT_U_DIST = 0;
	
	// as above but with one intermediate point
	int MULT_U_DIST_LARGE = 0;
									               
	// constants for multiple boxes
	int MULT_V_DIST = 5;
							            	    
	/**
	 * Package specific constants
	 * */
	
	int PACKAGE_PADDING = 10;
	int DEFAULT_CORNER_SIZE = 10;

	/**
	 * PackageFigure uses these as its initial size and as the minimum size of its inner element
	 * area.
	 */
	int PACKAGE_MIN_WIDTH = 200;
	int PACKAGE_MIN_HEIGHT = 150;

	/**
	 * Constants for different paddings
	 * */	
	int SEPARATOR_BORDER_TOP_PADDING = 5;
	int SEPARATOR_BORDER_LEFT_PADDING = 3;
	int SEPARATOR_BORDER_BOTTOM_PADDING = 3;
	int SEPARATOR_BORDER_RIGHT_PADDING = 1;
		
	int UNDERLINE_BORDER_BOTTOM_PADDING = 3;
	int PROBLEMLINE_BORDER_BOTTOM_PADDING = 3;
		
	int NAME_BORDER_BOTTOM_PADDING = 5;

	/**
	 * CommentFigure uses this as the top inset of its MarginBorder. The left, bottom and right
	 * insets all use COMMENT_OTHER_MARGIN.
	 */
	int COMMENT_TOP_MARGIN = 13;
	int COMMENT_OTHER_MARGIN = 6;
	
	/**
	 * Constants for Comments
	 * */	
	int COMMENT_DEFAULT_WIDTH = 80;
	int COMMENT_DEFAULT_HEIGHT = 70;
	
	/**
	 * ObjectFigure puts this between the instance name and the class name, so "a" and "Foo" give
	 * "a : Foo".
	 */
	String OBJECT_SEPARATOR = " : ";
	
}
