package org.jalsatia.plugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives access to the localized messages of this package
 */
public final class Messages
{

    /**
     * Base name of messages.properties in this package, plus its locale variants, looked up on the
     * classpath.
     */
    private static final String BUNDLE_NAME = "org.jalsatia.plugin.messages"; //$NON-NLS-1$

    /**
     * Loaded when the class is first used; if the bundle is missing, class initialisation fails
     * instead of falling back to the !key! form.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Only static access is offered, so no instances are created.
     */
    private Messages()
    {
    }

    /**
     * Retrieve the defined string
     * 
     * @param key The key to search for in the properties file
     * @return String the matching key of the string array
     */
    public static String getString(String key)
    {
        try
        {
            // Only a missing key is caught. A null key still throws NullPointerException.
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back wrapped in exclamation marks, for example "!foo!", so it
            // stands out in the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}
