/*
 * Holds shared string keys and values: preference names, persistent project property names, the
 * default UML model file name and the auto-sync values.
 */
package org.jalsatia.plugin;

public interface JupeResources {
  public static final String PREFERENCE_DEBUG_MSG = "debug_messages"; //$NON-NLS-1$

  public static final String PREFERENCE_JAVA_CONVENTION = "java_convention";//$NON-NLS-1$

  public static final String PROPERTY_PAGE_UML_CONTAINER = "uml2model_container"; //$NON-NLS-1$

  /**
   * Qualifier paired with the local names here to build QualifiedName keys for persistent project
   * properties.
   */
  public static final String PROPERTY_PAGE_QUALIFIER = "jupe_project_property"; //$NON-NLS-1$

  public static final String PROPERTY_PAGE_UML_MODEL = "uml2model_filename"; //$NON-NLS-1$

  /**
   * Used when the project has no model file name property.
   */
  public static final String DEFAULT_UML_MODEL = "jupecoremodel.uml"; //$NON-NLS-1$

  /**
   * Auto sync is on only for this exact value; any other value or none reads as off.
   */
  public static final String VALUE_AUTO_SYNC_ENABLED = "auto_synch_enabled";//$NON-NLS-1$

  public static final String LOCALNAME_AUTO_SYNC = "localname_auto_synch";//$NON-NLS-1$

  public static final String VALUE_AUTO_SYNC_DISABLED = "auto_synch_disabled"; //$NON-NLS-1$

}
