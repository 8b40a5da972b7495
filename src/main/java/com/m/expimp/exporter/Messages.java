package com.m.expimp.exporter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from its messages.properties bundle. A key the bundle lacks comes
 * back as !key!.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.m.expimp.exporter.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String get(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
