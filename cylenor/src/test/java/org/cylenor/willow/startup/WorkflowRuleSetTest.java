/*
 * Checks how a StandardContext reads its descriptor, WEB-INF/workflow.xml, at start. The context
 * helper writes a descriptor with a display name, an init parameter, a factory entry, context
 * settings and a store entry; only the entry's type and key vary. register loads the database
 * registry once for the class. One test seeds a participant through the same in-memory H2 URL and
 * expects the context's user and case databases to be separate objects bound to that store. The
 * other expects start to throw LifecycleException for a refused type or an unknown key.
 */
package org.cylenor.willow.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bellalio.commons.store.Store;
import com.bellalio.commons.store.StoreConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.core.StandardContext;
import org.cylenor.willow.store.DatabaseLoader;
import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkflowRuleSetTest {

    /**
     * Driver key under which register's load puts the JDBC user and case databases.
     */
    private static final String KEY = "org.cylenor.workflow.jdbc";

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the row the
     * test writes is still there when the context connects; INIT runs the script on each
     * connection.
     */
    private static final String URL = "jdbc:h2:mem:wrs;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'home/conf/willow.sql'";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void register() {
        DatabaseLoader.loadOnStartup("conf/willow-database.xml");
    }

    /** A context of an app in the temp home whose descriptor has this store entry. */
    private StandardContext context(String name, String type, String key) throws Exception {
        // Creates apps/<name>/WEB-INF in the temporary folder; the doc base set below is its
        // parent, the app folder.
        File webInf = tmp.newFolder("apps", name, "WEB-INF");
        Files.write(new File(webInf, "workflow.xml").toPath(), ("<org.cylenor.workflow-app>"
                + "<display-name>Rules</display-name>"
                + "<init-param><param-name>p</param-name><param-value>v</param-value></init-param>"
                + "<factory-entry><entry-name>f</entry-name><entry-value>fv</entry-value></factory-entry>"
                + "<conext-config><backgroundProcessorDelay>7</backgroundProcessorDelay>"
                + "<autoDeploy>true</autoDeploy><reloadable>true</reloadable></conext-config>"
                + "<store-entry><entry-type>" + type + "</entry-type><entry-url>" + URL + "</entry-url>"
                + "<entry-user>sa</entry-user><entry-driver>org.h2.Driver</entry-driver>"
                + "<entry-key>" + key + "</entry-key></store-entry></org.cylenor.workflow-app>")
                .getBytes());
        StandardContext context = new StandardContext();
        context.setName(name);
        context.setDocBase(webInf.getParent());
        return context;
    }

    @Test
    public void descriptorIsReadIntoTheContext() throws Exception {
        // The row is written through a separate connection, so the context's user database can
        // only find it through the shared in-memory store.
        Connection conn = new StoreConnection(new Store("DriverManager", URL, "sa", "", null)).get();
        // MERGE keyed on vc_uuid updates an existing row, so running again in the same database
        // does not fail on a duplicate key.
        PreparedStatement ps = conn.prepareStatement("MERGE INTO wf_participant KEY(vc_uuid) VALUES (?, ?, ?)");
        ps.setString(1, "wrs-1");
        ps.setString(2, "Entry user");
        ps.setString(3, "pw");
        ps.executeUpdate();
        conn.close();

        StandardContext context = context("wrs", "DriverManager", KEY);
        context.start();
        try {
            assertEquals("Rules", context.getDisplayName());
            assertEquals("v", context.getApplicationContext().getInitParameter("p"));
            assertEquals("fv", context.findFactory("f"));
            // 7 is the backgroundProcessorDelay written into the descriptor by context.
            assertEquals(7, context.getBackgroundProcessorDelay());
            assertTrue(context.getAutoDeploy() && context.getReloadable());
            // the databases are clones working on the entry's store
            assertNotSame(DatabaseRegistry.getUserDatabase(KEY), context.getUserDatabase());
            // Finding the seeded row by its uuid shows that the context's copy reads the entry's
            // store.
            assertEquals("Entry user", context.getUserDatabase().findParticipant("wrs-1").getName());
            SpiCaseDatabase cases = context.getCaseDatabase();
            assertNotSame(DatabaseRegistry.getCaseDatabase(KEY), cases);
            assertEquals(URL, cases.getStore().getURL());
            // The table name resolves through the case database's schema context, where
            // schema.case maps to wf_case.
            assertEquals("wf_case", cases.getSchemaContext().getTableName("schema.case"));
        } finally {
            context.stop();
        }
    }

    @Test
    public void refusedTypeOrUnknownKeyFailsTheStart() throws Exception {
        // One descriptor pairs type Oracle with the valid key, the other pairs DriverManager with
        // a key nothing registered, so each fails for a single reason.
        StandardContext[] contexts = { context("wrs-type", "Oracle", KEY),
                context("wrs-key", "DriverManager", "wrs.none") };
        for (int i = 0; i < contexts.length; i++) {
            try {
                contexts[i].start();
                // Reached only if start did not throw; the context name tells which case got
                // through.
                fail(contexts[i].getName());
            } catch (LifecycleException e) {
                // expected
            }
        }
    }
}
