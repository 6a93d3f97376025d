/*
 * Shared names for string resource lookup, system property keys and default configuration file
 * paths.
 */
package org.cylenor.willow.store;

public class Constants {
	
    /**
     * The package name to use when looking up internationalization
     * resources.
     */
    public static final String PACKAGE = "org.cylenor.willow.store";
    
    
    public static final String WILLOW_STORE = "WILLOW_STORE";
    public static final String WILLOW_DATABASE = "WILLOW_DATABASE";
    /**
     * DatabaseLoader reads this system property as a fallback path when the configured database
     * file does not exist.
     */
    public static final String PROPS_WILLOW_STORE = "deploy.props.store";
    public static final String PROPS_WILLOW_DATABASE = "deploy.props.database";
    public static final String DEFAULT_WILLOW_STORE = "/WEB-INF/willow-store.properties";
    public static final String DEFAULT_WILLOW_DATABASE = "/WEB-INF/willow-database.xml";

}
