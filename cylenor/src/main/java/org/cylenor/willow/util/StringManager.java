package org.cylenor.willow.util;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of a package, read from its <code>LocalStrings</code>
 * resource bundle. There is one StringManager per package.
 */
public class StringManager {

    /**
     * The StringManagers already made, by package name.
     */
    private static Hashtable managers = new Hashtable();

    /**
     * The resource bundle of the package.
     */
    private ResourceBundle bundle;

    /**
     * Create a StringManager for the specified package.
     *
     * @param packageName Name of the package
     */
    private StringManager(String packageName) {
        bundle = ResourceBundle.getBundle(packageName + ".LocalStrings");
    }

    /**
     * Return the StringManager of the specified package, creating it on
     * first use.
     *
     * @param packageName Name of the package
     */
    public static synchronized StringManager getManager(String packageName) {
        StringManager mgr = (StringManager) managers.get(packageName);
        if (mgr == null) {
            mgr = new StringManager(packageName);
            managers.put(packageName, mgr);
        }
        return mgr;
    }

    /**
     * Return the message of the specified key, or the key itself if the
     * bundle has no such message.
     *
     * @param key Key of the message
     */
    public String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Return the message of the specified key with its <code>{0}</code>
     * replaced by the argument.
     *
     * @param key Key of the message
     * @param arg The argument
     */
    public String getString(String key, Object arg) {
        return MessageFormat.format(getString(key), new Object[] { arg });
    }
}
