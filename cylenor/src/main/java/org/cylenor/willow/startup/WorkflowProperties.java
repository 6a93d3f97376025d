package org.cylenor.willow.startup;

import com.bellalio.commons.store.Store;

import java.io.File;

import org.cylenor.willow.bootstrap.WillowProperties;

/**
 * The settings the workflow components read from the system properties,
 * where WillowProperties has published them.
 */
public class WorkflowProperties {

    static {
        // Loading WillowProperties publishes the settings as system properties
        WillowProperties.getProperty("willow.schema");
    }

    /**
     * Return the absolute path of the schema properties file: the setting
     * <code>willow.schema</code>, relative to <code>willow.home</code>.
     */
    public static String getSchemaContextFile() {
        File file = new File(System.getProperty("willow.schema", "conf/schema.properties"));
        if (!file.isAbsolute())
            file = new File(System.getProperty("willow.home", System.getProperty("user.dir")),
                    file.getPath());
        return (file.getAbsolutePath());
    }

    /**
     * Return a Store made of the <code>store.*</code> settings.
     */
    public static Store getUserStore() {
        Store store = new Store();
        store.setType(System.getProperty(Store.STORE_TYPE, Store.TYPE_DRIVER_MANAGER));
        store.setURL(System.getProperty(Store.STORE_URL));
        store.setDriverClass(System.getProperty(Store.STORE_DRIVER));
        store.setUserName(System.getProperty(Store.STORE_USERNAME));
        store.setPassword(System.getProperty(Store.STORE_PASSWORD));
        return (store);
    }
}
