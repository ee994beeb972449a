/*
 * String constants for visibility levels, connection kinds and member kinds. The palette factory
 * returns some of them as creation object types, so their exact values tell the creation tools
 * apart.
 */
package org.jalsatia.editors.classdiagram;

/**
 * Constants used in this plugin.
 */
public interface IConstants {
	/**
	 * Values that visibility comparisons must match exactly, including case.
	 */
	String PRIVATE_STR = "Private";
	String PUBLIC_STR = "Public";
	String PROTECTED_STR = "Protected";

	String TRUE_STR = "true";
	String FALSE_STR = "false";

	String ASSOCIATION_STR = "Association";
	String AGGREGATION_STR = "Aggregation";
	String COMPOSITION_STR = "Composition";
	String IMPLEMENTATION_STR = "Implementation";
	String GENERALIZATION_STR = "Generalization";
	String DEPENDENCY_STR = "Dependency";
	String COMMENT_CONN_STR = "CommentConnection";

	String ATTRIBUTE_STR = "Attribute";
	String METHOD_STR = "Method";
}
