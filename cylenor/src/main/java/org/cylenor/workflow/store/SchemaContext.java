package org.cylenor.workflow.store;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The physical table names of the logical tables (schema.participant,
 * schema.case, ...), read from a properties file.
 */
public class SchemaContext {

    /**
     * The table names by logical name.
     */
    private Properties tables = new Properties();

    /**
     * Read the table names from the specified properties file.
     *
     * @param file Path of the properties file
     * @exception IOException if the file can not be read
     */
    public SchemaContext(String file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            tables.load(is);
        } finally {
            is.close();
        }
    }

    /**
     * Return the physical name of the specified logical table, or <code>null</code>.
     *
     * @param key Logical table name
     */
    public String getTableName(String key) {
        return tables.getProperty(key);
    }
}
