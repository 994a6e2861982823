package org.ow2.opensuit.core.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The framework's own messages, from the BaseMessages properties beside this class.
 */
public class BaseMessages {
    public static String getMessage(Locale locale, String key) {
        // ResourceBundle throws MissingResourceException for a key absent from the locale and its
        // fallbacks.
        return ResourceBundle.getBundle(BaseMessages.class.getName(), locale).getString(key);
    }
}
