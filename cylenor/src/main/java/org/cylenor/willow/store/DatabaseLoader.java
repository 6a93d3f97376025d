package org.cylenor.willow.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.digester.Digester;
import org.cylenor.willow.startup.DigesterFactory;
import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.xml.sax.InputSource;

public class DatabaseLoader {
	
    /**
     * Load the database(s) described in the given configuration file
     * and register their user and case database implementations.
     *
     * @param databaseXml path of the database configuration file
     */
    public static void  loadOnStartup(String databaseXml) {
        // Database configuration file set before server startup?
        if (databaseXml != null && databaseXml.length() != 0) {
            File databaseFile = new File(databaseXml);
            if (!databaseFile.isAbsolute())
                databaseFile = new File(System.getProperty("willow.home"), databaseXml);
            // Database configuration file set by system property before server startup?
            if (!databaseFile.exists() || !databaseFile.isFile()) {
                String databaseProperty = System.getProperty(Constants.PROPS_WILLOW_DATABASE);
                if (databaseProperty == null)
                    databaseFile = null;
                else
                    databaseFile = new File(databaseProperty);
            }
            if (databaseFile != null &&databaseFile.exists() && databaseFile.isFile()) {
                // Set up a Digester to load the database configuration information
                Digester digester =
                    DigesterFactory.newDigester(false, false,new DatabaseRuleSet());
                ClassLoader loader = DatabaseLoader.class.getClassLoader();
                
                digester.setClassLoader(loader);
                digester.setUseContextClassLoader(false);
                // Set up input streams and create input sources
                InputSource is = null;
                InputStream fis = null;
                try {
                    fis = new FileInputStream(databaseFile);
                    is = new InputSource("file://" + databaseFile.getAbsolutePath());
                } catch (Exception e) {
                    // ignore
                }
                if (fis == null)
                    return;
                // Initialize the database entries object
                DatabaseEntries entries = new DatabaseEntries();
                // Process streams with digester
                try {
                    is.setByteStream(fis);
                    digester.push(entries);
                    digester.parse(is);
                    fis.close();
                } catch (Exception e) {
                    System.out.println("DatabaseLoader.loadOnStartup: " + e);
                    e.printStackTrace(System.out);
                    try {
                        fis.close();
                    } catch (Exception ignore) {
                    }
                    return;
                }
                // Register found entries
                Enumeration databases = entries.entries();
                while (databases.hasMoreElements()) {
                    DatabaseEntry database =  entries.findDatabaseEntry((String)databases.nextElement());
                    registerDatabase(database);
                }
            }
        }
    }

    /**
     * Register the entries within the given database vendor.
     *
     * @param database    Database vendor whose entries should be registered.
     */
    private static void  registerDatabase(DatabaseEntry database) {
        String queryDbDriver = database.getDriver();
        if (queryDbDriver == null)
            return;
        
        ClassLoader loader = DatabaseLoader.class.getClassLoader();

        String queryDbUserdatabaseClass = database.getUserDatabaseClass();
        String queryDbCasedatabaseClass = database.getCaseDatabaseClass();
        
        // Load the database classes and try to register an instance of each
        if (queryDbUserdatabaseClass != null) {
            try {
                Class databaseClass = loader.loadClass(queryDbUserdatabaseClass);
                SpiUserDatabase userDatabase = (SpiUserDatabase) (databaseClass.newInstance());
                DatabaseRegistry.registerUserDB(queryDbDriver, userDatabase);
            } catch (Throwable e) {
                System.out.println("DatabaseLoader.registerDatabase: " + queryDbUserdatabaseClass + ": " + e);
            }
        }

        if (queryDbCasedatabaseClass != null) {
            try {
                Class databaseClass = loader.loadClass(queryDbCasedatabaseClass);
                SpiCaseDatabase caseDatabase = (SpiCaseDatabase) (databaseClass.newInstance());
                DatabaseRegistry.registerCaseDB(queryDbDriver, caseDatabase);
            } catch (Throwable e) {
                System.out.println("DatabaseLoader.registerDatabase: " + queryDbCasedatabaseClass + ": " + e);
            }
        }
        
    }
    
    
}
