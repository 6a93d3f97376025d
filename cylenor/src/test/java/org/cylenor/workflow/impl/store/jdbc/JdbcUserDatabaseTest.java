/*
 * Checks that JdbcUserDatabase.start fails with WorkflowException when its store has type XML and
 * no URL, user or password. The database helper writes the schema text to a temporary file, loads
 * it as the SchemaContext and then sets the store.
 */
package org.cylenor.workflow.impl.store.jdbc;

import static org.junit.Assert.fail;

import com.bellalio.commons.store.Store;

import java.io.File;
import java.nio.file.Files;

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
    public void startRefusesAStoreWithoutConnection() throws Exception {
        try {
            // Every store argument except the XML type is null.
            database("", new Store("XML", null, null, null, null)).start();
            fail();
        } catch (WorkflowException e) {
            // expected
        }
    }
}
