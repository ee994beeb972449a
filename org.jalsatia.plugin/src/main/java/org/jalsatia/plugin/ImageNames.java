/*
 * Defines the string keys under which JupePlugin.initializeImageRegistry stores image descriptors,
 * pairing each key with a path from JupeImageDescriptors. Every value equals its constant's name,
 * so a key that shows up in a log reads as the constant. GRAPHICS_ keys name the small icons for
 * model elements, BUTTON_ keys name the button images, and ACTION_TRASH stands alone.
 */
package org.jalsatia.plugin;

/**
 * ImageNames defines all IDs of the images used. Due to the fact that icons for
 * graphical or text elements are provided within several places (the
 * configuration file, the tree viewer elements or plugin layouting), it is
 * helpful to define a single ID in an interface that is used throughout the
 * plugin.
 * 
 */
public interface ImageNames {
	/**
	 * Values must stay distinct, because the registry holds one image per key and two constants
	 * sharing a value would address the same entry.
	 */
	public static final String GRAPHICS_CLASS = "GRAPHICS_CLASS";
	public static final String GRAPHICS_INTERFACE = "GRAPHICS_INTERFACE";
	public static final String GRAPHICS_PACKAGE = "GRAPHICS_PACKAGE";
	public static final String GRAPHICS_ATTR_PRIV = "GRAPHICS_ATTR_PRIV";
	public static final String GRAPHICS_ATTR_PROT = "GRAPHICS_ATTR_PROT";
	public static final String GRAPHICS_ATTR_PUBL = "GRAPHICS_ATTR_PUBL";
	public static final String GRAPHICS_METH_PRIV = "GRAPHICS_METH_PRIV";
	public static final String GRAPHICS_METH_PROT = "GRAPHICS_METH_PROT";
	public static final String GRAPHICS_METH_PUBL = "GRAPHICS_METH_PUBL";
	/**
	 * These four keys are registered with the inner-class icons (INNERCLASS_*), not with the CLASS
	 * icon that GRAPHICS_CLASS uses.
	 */
	public static final String GRAPHICS_CLASS_PUBL = "GRAPHICS_CLASS_PUBL";
	public static final String GRAPHICS_CLASS_PRIV = "GRAPHICS_CLASS_PRIV";
	public static final String GRAPHICS_CLASS_PROT = "GRAPHICS_CLASS_PROT";
	public static final String GRAPHICS_CLASS_DEF = "GRAPHICS_CLASS_DEF";
	/**
	 * Registered with the inner-interface icons INNER_IF_*, one per visibility.
	 */
	public static final String GRAPHICS_INTERFACE_PUBL = "GRAPHICS_INTERFACE_PUBL";
	public static final String GRAPHICS_INTERFACE_PRIV = "GRAPHICS_INTERFACE_PRIV";
	public static final String GRAPHICS_INTERFACE_PROT = "GRAPHICS_INTERFACE_PROT";
	public static final String GRAPHICS_INTERFACE_DEF = "GRAPHICS_INTERFACE_DEF";

    public static final String BUTTON_PACKAGE = "BUTTON_PACKAGE";
    public static final String BUTTON_CLASS = "BUTTON_CLASS";
    public static final String BUTTON_INTERFACE = "BUTTON_INTERFACE";
    public static final String BUTTON_OBJECT = "BUTTON_OBJECT";
    public static final String BUTTON_SLOT = "BUTTON_SLOT";
    public static final String BUTTON_COMMENT = "BUTTON_COMMENT";
    public static final String BUTTON_FIELD_DEF = "BUTTON_FIELD_DEF";
    public static final String BUTTON_FIELD_PRIV = "BUTTON_FIELD_PRIV";
    public static final String BUTTON_FIELD_PROT = "BUTTON_FIELD_PROT";
    /**
     * Spelled PUB while the matching method key uses PUBL, so callers must use the names exactly
     * as written.
     */
    public static final String BUTTON_FIELD_PUB = "BUTTON_FIELD_PUB";
    public static final String BUTTON_METHOD_DEF = "BUTTON_METHOD_DEF";
    public static final String BUTTON_METHOD_PRIV = "BUTTON_METHOD_PRIV";
    public static final String BUTTON_METHOD_PROT = "BUTTON_METHOD_PROT";
    public static final String BUTTON_METHOD_PUBL = "BUTTON_METHOD_PUBL";
    public static final String BUTTON_ASSOCIATION = "BUTTON_ASSOCIATION";
    public static final String BUTTON_COMPOSITION = "BUTTON_COMPOSITION";
    public static final String BUTTON_AGGREGATION = "BUTTON_AGGREGATION";
    /**
     * Paired in JupeImageDescriptors with BUTTON_GENERALISATION, and the key below with
     * BUTTON_IMPLEMENTATION, whose names differ from these keys.
     */
    public static final String BUTTON_GENERALIZATION = "BUTTON_GENERALIZATION";
    public static final String BUTTON_INTERFACE_REALIZATION = "BUTTON_INTERFACE_REALIZATION";
    public static final String BUTTON_DEPENDENCY = "BUTTON_DEPENDENCY";
    public static final String BUTTON_COMMENT_CONNECTION = "BUTTON_COMMENT_CONNECTION";
    
    /**
     * Keyed to the trash GIF rather than to a button image.
     */
    public static final String ACTION_TRASH = "ACTION_TRASH";
}
