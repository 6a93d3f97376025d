package org.cylenor.willow.store;

/**
 * One database of the database configuration file: its vendor, the driver
 * name it is registered under and its user and case database classes.
 */
public class DatabaseEntry {

    private String vendor;

    private String driver;

    private String userDatabaseClass;

    private String caseDatabaseClass;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUserDatabaseClass() {
        return userDatabaseClass;
    }

    public void setUserDatabaseClass(String userDatabaseClass) {
        this.userDatabaseClass = userDatabaseClass;
    }

    public String getCaseDatabaseClass() {
        return caseDatabaseClass;
    }

    public void setCaseDatabaseClass(String caseDatabaseClass) {
        this.caseDatabaseClass = caseDatabaseClass;
    }
}
