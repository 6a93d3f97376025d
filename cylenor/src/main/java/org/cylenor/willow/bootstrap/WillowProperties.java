/*
 * Loads one set of configuration properties when the class is first used, then copies each of them
 * into the system properties. Sources are tried in order, and the first one that opens is used:
 * the URL in the willow.config system property, then conf/willow.properties under willow.home (or
 * user.dir), then a classpath resource. A failure to open any source is swallowed, so properties
 * ends up empty rather than null and the static getters never see null.
 */
package org.cylenor.willow.bootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class WillowProperties
{

    /**
     * Filled once by the static block. It may hold only part of the entries if load threw midway,
     * because entries read before the failure stay in place.
     */
    private static Properties properties = null;

    public WillowProperties()
    {
    }

    public static String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue)
    {
        return properties.getProperty(key, defaultValue);
    }

    static
    {
        loadProperties();
    }
    
    private static void loadProperties()
    {
        InputStream is = null;
        Throwable error = null;
        try
        {
            String configUrl = getConfigUrl();
            if(configUrl != null)
                is = (new URL(configUrl)).openStream();
        }
        catch(Throwable t) { }
        if(is == null)
            try
            {
                File home = new File(getWillowHome());
                File conf = new File(home, "conf");
                File propertiesFile = new File(conf, "willow.properties");
                is = new FileInputStream(propertiesFile);
            }
            catch(Throwable t) { }
        if(is == null)
            try
            {
                is = WillowProperties.class.getResourceAsStream("/org/cylenor/willow/startup/willow.properties");
            }
            catch(Throwable t) { }
        if(is != null)
            try
            {
                properties = new Properties();
                properties.load(is);
                is.close();
            }
            catch(Throwable t)
            {
                error = t;
                try
                {
                    is.close();
                }
                catch(Throwable ignore) { }
            }
        // A line is printed when no source opened or when load threw; only the second case also
        // prints a stack trace.
        if(is == null || error != null)
            System.out.println("Error");
        if(error != null)
            error.printStackTrace(System.out);
        if(properties == null)
            properties = new Properties();
        // Every loaded name overwrites any system property of the same name that was already set.
        Enumeration enumeration = properties.propertyNames();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            String name = (String)enumeration.nextElement();
            String value = properties.getProperty(name);
            if(value != null)
                System.setProperty(name, value);
        } while(true);
    }

    private static String getWillowHome()
    {
        // This is read before the file is loaded, so a willow.home set inside willow.properties
        // cannot change where that file is looked for.
        return System.getProperty("willow.home", System.getProperty("user.dir"));
    }

    private static String getConfigUrl()
    {
        return System.getProperty("willow.config");
    }
}
