/*
 * Reads action labels from the actions message bundle, falling back to a marked key when a label
 * is missing.
 */
package org.jalsatia.editors.classdiagram.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {
	private static final String BUNDLE_NAME = "org.jalsatia.editors.classdiagram.actions.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "X" yields "!X!", so a gap in the bundle shows in the UI instead of
			// failing.
			return '!' + key + '!';
		}
	}
}
