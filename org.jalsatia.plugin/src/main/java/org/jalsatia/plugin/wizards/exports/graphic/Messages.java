/*
 * Looks up the localized strings of the graphic export package in a resource bundle that is loaded
 * once, when the class is initialized.
 */
package org.jalsatia.plugin.wizards.exports.graphic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translation externalization.
 * 
 */
public final class Messages {
    private static final String BUNDLE_NAME = "org.jalsatia.plugin.wizards.exports.graphic.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks instead of throwing, e.g.
            // "!title!" for key title.
            return '!' + key + '!';
        }
    }
}
