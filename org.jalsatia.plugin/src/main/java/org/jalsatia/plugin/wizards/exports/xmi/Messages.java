/*
 * Looks up UI strings by key in this package's resource bundle, which is loaded once when the
 * class initializes.
 */
package org.jalsatia.plugin.wizards.exports.xmi;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translation externalization.
 * 
 */
public final class Messages {
    private static final String BUNDLE_NAME = "org.jalsatia.plugin.wizards.exports.xmi.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; it comes back marked, e.g. "x.y" gives "!x.y!".
            return '!' + key + '!';
        }
    }
}
