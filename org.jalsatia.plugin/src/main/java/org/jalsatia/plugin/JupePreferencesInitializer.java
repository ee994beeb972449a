/*
 * Sets the defaults for where the UML2 model file lives: the workspace root folder and the file
 * name jupecoremodel.uml.
 */
package org.jalsatia.plugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * The class for the settings management
 * 
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 *      AbstractPreferenceInitializer
 */
public class JupePreferencesInitializer extends
		AbstractPreferenceInitializer {

	/**
	 * sets the default values in preferences
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		String workspace = ResourcesPlugin.getWorkspace().getRoot()
				.getRawLocation().toOSString();
		// Needs the plugin to be constructed and not yet stopped, because getDefault returns the
		// static instance set in JupePlugin's constructor and cleared in stop.
		Preferences store = JupePlugin.getDefault()
				.getPluginPreferences();
		store.setDefault("uml2model_container", workspace);
		store.setDefault("uml2model_filename",
				"jupecoremodel.uml");
	}

}
