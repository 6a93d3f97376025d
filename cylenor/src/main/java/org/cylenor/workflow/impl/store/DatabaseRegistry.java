package org.cylenor.workflow.impl.store;

import java.util.HashMap;

import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.store.spi.SpiUserDatabase;

/**
 * The registered user and case database prototypes, by driver name. Each
 * user of a prototype works on a clone of it.
 */
public class DatabaseRegistry {

    /**
     * The user database prototypes, by driver name.
     */
    private static HashMap userDatabases = new HashMap();

    /**
     * The case database prototypes, by driver name.
     */
    private static HashMap caseDatabases = new HashMap();

    /**
     * Register a user database prototype, replacing any earlier one of the driver.
     *
     * @param driver The driver name
     * @param userDatabase The prototype
     */
    public static synchronized void registerUserDB(String driver, SpiUserDatabase userDatabase) {
        userDatabases.put(driver, userDatabase);
    }

    /**
     * Register a case database prototype, replacing any earlier one of the driver.
     *
     * @param driver The driver name
     * @param caseDatabase The prototype
     */
    public static synchronized void registerCaseDB(String driver, SpiCaseDatabase caseDatabase) {
        caseDatabases.put(driver, caseDatabase);
    }

    /**
     * Return the user database prototype of the driver, or <code>null</code>.
     *
     * @param driver The driver name
     */
    public static synchronized SpiUserDatabase getUserDatabase(String driver) {
        return (SpiUserDatabase) userDatabases.get(driver);
    }

    /**
     * Return the case database prototype of the driver, or <code>null</code>.
     *
     * @param driver The driver name
     */
    public static synchronized SpiCaseDatabase getCaseDatabase(String driver) {
        return (SpiCaseDatabase) caseDatabases.get(driver);
    }
}
