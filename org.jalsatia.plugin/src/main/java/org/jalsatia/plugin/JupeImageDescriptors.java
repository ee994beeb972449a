/*
 * Holds the image file paths that JupePlugin.getImageDescriptor turns into descriptors by
 * resolving them against the org.jalsatia.plugin bundle, so each path is relative to that bundle's
 * root. The BUTTON_ paths point to PNG files under icons/png-button and the rest to GIF files
 * under icons/graphics. initializeImageRegistry pairs each one with a key from ImageNames, so
 * moving or renaming an icon file means changing its path here.
 */
package org.jalsatia.plugin;

/**
 * interface for image paths
 * 
 */
public interface JupeImageDescriptors {

	/**
	 * initializeImageRegistry uses each constant once, and the names here do not always match the
	 * ImageNames key they serve; for example, BUTTON_JAVA_COMMENT goes with BUTTON_COMMENT.
	 */
	public static final String BUTTON_JAVA_COMMENT = "icons/png-button/Java-comment.png";

	public static final String BUTTON_AGGREGATION = "icons/png-button/Java-aggregation.png";

	/**
	 * Points to Java-association1.png, with the digit in the file name; the path is resolved
	 * exactly as given, so it must match the file.
	 */
	public static final String BUTTON_ASSOCIATION = "icons/png-button/Java-association1.png";

	public static final String BUTTON_COMMENT_CONN = "icons/png-button/Java-comment-connection.png";

	public static final String BUTTON_COMPOSITION = "icons/png-button/Java-composition.png";

	public static final String BUTTON_DEPENDENCY = "icons/png-button/Java-dependency.png";

	public static final String BUTTON_GENERALISATION = "icons/png-button/Java-generalisation.png";

	public static final String BUTTON_IMPLEMENTATION = "icons/png-button/Java-implementation.png";

	public static final String BUTTON_JAVA_CLASS = "icons/png-button/Java-class.png";

	public static final String BUTTON_JAVA_DEF_FIELD = "icons/png-button/Java-default_field.png";

	public static final String BUTTON_JAVA_INTERFACE = "icons/png-button/Java-interface.png";

	public static final String BUTTON_JAVA_OBJECT = "icons/png-button/Java-object.png";

	public static final String BUTTON_JAVA_SLOT = "icons/png-button/Java-slot.png";

	public static final String BUTTON_METHOD_DEFAULT = "icons/png-button/Java-default_method.png";

	public static final String BUTTON_METHOD_PRIV = "icons/png-button/Java-private_method.png";

	public static final String BUTTON_METHOD_PROT = "icons/png-button/Java-protected_method.png";

	public static final String BUTTON_METHOD_PUBL = "icons/png-button/Java-public_method.png";

	public static final String BUTTON_PACKAGE = "icons/png-button/Java-package.png";

	public static final String BUTTON_FIELD_PRIV = "icons/png-button/Java-private_field.png";

	public static final String BUTTON_FIELD_PROT = "icons/png-button/Java-protected_field.png";

	public static final String BUTTON_FIELD_PUBL = "icons/png-button/Java-public_field.png";

	/**
	 * From here on the paths are GIF icons, registered under the GRAPHICS_ keys.
	 */
	public static final String CLASS = "icons/graphics/class_obj.gif";

	public static final String ATTRIBUTE_PRIVATE = "icons/graphics/field_private_obj.gif";

	public static final String ATTRIBUTE_PROTECTED = "icons/graphics/field_protected_obj.gif";

	public static final String ATTRIBUTE_PUBLIC = "icons/graphics/field_public_obj.gif";

	/**
	 * Default-visibility inner interface icon, registered under GRAPHICS_INTERFACE_DEF; the
	 * private, protected and public ones follow.
	 */
	public static final String INNER_IF_DEFAULT = "icons/graphics/innerinterface_default_obj.gif";

	public static final String INNER_IF_PRIVATE = "icons/graphics/innerinterface_private_obj.gif";

	public static final String INNER_IF_PROTECTED = "icons/graphics/innerinterface_protected_obj.gif";

	public static final String INNER_IF_PUBLIC = "icons/graphics/innerinterface_public_obj.gif";

	public static final String INNERCLASS_DEFAULT = "icons/graphics/innerclass_default_obj.gif";

	public static final String INNERCLASS_PRIVATE = "icons/graphics/innerclass_private_obj.gif";

	public static final String INNERCLASS_PROTECTED = "icons/graphics/innerclass_protected_obj.gif";

	public static final String INNERCLASS_PUBLIC = "icons/graphics/innerclass_public_obj.gif";

	public static final String INTERFACE = "icons/graphics/int_obj.gif";

	public static final String METHOD_PRIVATE = "icons/graphics/methpri_obj.gif";

	public static final String METHOD_PROTECTED = "icons/graphics/methpro_obj.gif";

	public static final String METHOD_PUBLIC = "icons/graphics/methpub_obj.gif";

	public static final String PACKAGE = "icons/graphics/package_obj.gif";
	
	/**
	 * Sits with the GIFs although it serves an action rather than a model element, and is
	 * registered as ACTION_TRASH.
	 */
	public static final String ACTION_TRASH = "icons/graphics/trash.gif";
}
