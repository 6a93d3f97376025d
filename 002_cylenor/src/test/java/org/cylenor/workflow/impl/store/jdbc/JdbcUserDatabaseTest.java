package org.cylenor.workflow.impl.store.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bellalio.commons.store.Store;
import com.bellalio.commons.store.StoreConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.cylenor.willow.startup.WorkflowProperties;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.store.SchemaContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JdbcUserDatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JdbcUserDatabase database(String schema, Store store) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), schema.getBytes());
        JdbcUserDatabase database = new JdbcUserDatabase();
        database.setSchemaContext(new SchemaContext(file.getPath()));
        database.setStore(store);
        return database;
    }

    @Test
    public void readsTheSchemaTableWithParameters() throws Exception {
        Store store = WorkflowProperties.getUserStore();
        Connection conn = new StoreConnection(store).get();
        conn.createStatement().execute("CREATE TABLE IF NOT EXISTS jud_people"
                + " (vc_uuid VARCHAR(64), vc_name VARCHAR(64), vc_password VARCHAR(64))");
        PreparedStatement ps = conn.prepareStatement("MERGE INTO jud_people KEY(vc_uuid) VALUES (?, ?, ?)");
        ps.setString(1, "jud-1");
        ps.setString(2, "Jud");
        ps.setString(3, "pw");
        ps.executeUpdate();
        conn.close();

        JdbcUserDatabase database = database("schema.participant=jud_people\n", store);
        database.start();
        assertEquals("Jud", database.findParticipant("jud-1").getName());
        assertEquals("pw", database.findParticipant("jud-1").getPassword());
        assertNull(database.findParticipant("x' OR '1'='1"));
        // a missing table is no participant, not an exception
        assertNull(database("schema.participant=jud_none\n", store).findParticipant("jud-1"));
    }

    @Test
    public void startRefusesAStoreWithoutConnection() throws Exception {
        try {
            database("", new Store("XML", null, null, null, null)).start();
            fail();
        } catch (WorkflowException e) {
            // expected
        }
    }
}
