/*
 * Tests UserDatabaseRealm against the JDBC user database registered from conf/willow-database.xml,
 * and tests NoneRealmDatabase. Class setup inserts participant udr-1 into wf_participant through
 * the user store from WorkflowProperties, and authentication then reads that row. The other tests
 * cover a start with no registered database, which must throw, and the order of lifecycle events
 * and log messages across a repeated start.
 */
package org.cylenor.willow.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bellalio.commons.store.StoreConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.cylenor.willow.LifecycleEvent;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.startup.WorkflowProperties;
import org.cylenor.willow.util.StringManager;
import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserDatabaseRealmTest {

    /**
     * Resolves the expected messages from the store package's bundle, the strings the realm's
     * errors and log lines are compared against.
     */
    private static final StringManager sm = StringManager.getManager(Constants.PACKAGE);

    @BeforeClass
    public static void registerAndAddUser() throws Exception {
        DatabaseLoader.loadOnStartup("conf/willow-database.xml");
        // Written through WorkflowProperties' user store so that the realm finds the row when it
        // authenticates.
        Connection conn = new StoreConnection(WorkflowProperties.getUserStore()).get();
        // MERGE on vc_uuid lets the setup run again against the same database without a
        // duplicate-key error.
        PreparedStatement ps = conn.prepareStatement("MERGE INTO wf_participant KEY(vc_uuid) VALUES (?, ?, ?)");
        ps.setString(1, "udr-1");
        ps.setString(2, "Realm user");
        ps.setString(3, "pw");
        ps.executeUpdate();
        conn.close();
    }

    @Test
    public void authenticatesAgainstTheParticipantTable() throws Exception {
        UserDatabaseRealm realm = new UserDatabaseRealm();
        realm.start();
        // The right uuid and password return the participant; a wrong password or an unknown uuid
        // each return null rather than throwing.
        assertEquals("Realm user", realm.authenticate("udr-1", "pw").getName());
        assertNull(realm.authenticate("udr-1", "wrong"));
        assertNull(realm.authenticate("udr-none", "pw"));
    }

    @Test
    public void startWithoutDatabaseFails() {
        // Saved before the slot is emptied and put back in finally, since the registry is static
        // and other tests need the database.
        SpiUserDatabase registered = DatabaseRegistry.getUserDatabase("org.cylenor.workflow.jdbc");
        DatabaseRegistry.registerUserDB("org.cylenor.workflow.jdbc", null);
        try {
            new UserDatabaseRealm().start();
            fail();
        } catch (LifecycleException e) {
            assertEquals(sm.getString("userDatabaseRealm.noDatabase"), e.getMessage());
        } finally {
            DatabaseRegistry.registerUserDB("org.cylenor.workflow.jdbc", registered);
        }
    }

    @Test
    public void noneRealmAcceptsAnyone() {
        // Accepts any pair and returns a participant carrying the given uuid and password.
        WorkflowParticipant user = new NoneRealmDatabase().authenticate("anyone", "any");
        assertEquals("anyone", user.getUUID());
        assertEquals("any", user.getPassword());
    }

    @Test
    public void lifecycleEventsAndSecondStart() throws Exception {
        final List<String> seen = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                seen.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // Captures the realm's java.util.logging output; the handler is removed in finally so that
        // later tests are not affected.
        Logger.getLogger(UserDatabaseRealm.class.getName()).addHandler(handler);
        UserDatabaseRealm realm = new UserDatabaseRealm();
        realm.addLifecycleListener(new LifecycleListener() {
            public void lifecycleEvent(LifecycleEvent event) {
                seen.add(event.getType());
            }
        });
        try {
            realm.start();
            // A second start emits no second start event; the realm logs the alreadyStarted
            // message instead, which the handler adds to seen.
            realm.start();
            realm.stop();
        } finally {
            Logger.getLogger(UserDatabaseRealm.class.getName()).removeHandler(handler);
        }
        // Events and log messages share one list, so this fixes their order: start event, then
        // warning, then stop event.
        assertEquals(Arrays.asList("start", sm.getString("userdatabaseRealm.alreadyStarted"), "stop"), seen);
    }
}
