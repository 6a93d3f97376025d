/*
 * Checks that DatabaseLoader.loadOnStartup registers, per driver key, the user and case database
 * classes named in a database XML file. The first test loads the project's configuration. The
 * second loads a hand-written file in which one entry lacks a driver and another lists only a user
 * database class.
 */
package org.cylenor.willow.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseLoaderTest {

    private static final String JDBC = "org.cylenor.workflow.impl.store.jdbc.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersTheJdbcDatabasesOfTheHome() {
        DatabaseLoader.loadOnStartup("conf/willow-database.xml");
        // The driver name under which the configured entries are registered and looked up.
        String driver = "org.cylenor.workflow.jdbc";
        assertEquals(JDBC + "JdbcUserDatabase", DatabaseRegistry.getUserDatabase(driver).getClass().getName());
        assertEquals(JDBC + "JdbcCaseDatabase", DatabaseRegistry.getCaseDatabase(driver).getClass().getName());
    }

    @Test
    public void anEntryWithoutDriverRegistersNothing() throws Exception {
        String user = "<userdatabase-class>" + JDBC + "JdbcUserDatabase</userdatabase-class>";
        File xml = tmp.newFile("db.xml");
        Files.write(xml.toPath(), ("<org.cylenor.workflow-database>"
                + "<database><database-vendor>v1</database-vendor>" + user + "</database>"
                + "<database><database-vendor>v2</database-vendor><database-driver>dlt</database-driver>"
                + user + "</database></org.cylenor.workflow-database>").getBytes());
        DatabaseLoader.loadOnStartup(xml.getAbsolutePath());
        // Only the v2 entry has a driver, so only dlt gets a user database. It lists no case
        // class, so dlt gets no case database. The driverless v1 entry leaves nothing under a null
        // key.
        assertNotNull(DatabaseRegistry.getUserDatabase("dlt"));
        assertNull(DatabaseRegistry.getCaseDatabase("dlt"));
        assertNull(DatabaseRegistry.getUserDatabase(null));
    }
}
