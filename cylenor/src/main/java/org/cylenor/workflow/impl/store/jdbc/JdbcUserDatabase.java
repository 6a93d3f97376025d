package org.cylenor.workflow.impl.store.jdbc;

import com.bellalio.commons.store.ConnUtils;
import com.bellalio.commons.store.Store;
import com.bellalio.commons.store.StoreConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.impl.usermodel.WorkflowParticipantImpl;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * The user database on a JDBC store: the participants are the rows of the
 * table <code>schema.participant</code>.
 */
public class JdbcUserDatabase implements SpiUserDatabase {

    private static Log log = LogFactory.getLog(JdbcUserDatabase.class);

    /**
     * The logical table names.
     */
    private SchemaContext schemaContext;

    /**
     * The store holding the connection settings.
     */
    private Store store;

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setSchemaContext(SchemaContext schemaContext) {
        this.schemaContext = schemaContext;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * Check that a connection to the store can be opened.
     *
     * @exception WorkflowException if the store can not be used
     */
    public void start() throws WorkflowException {
        try {
            ConnUtils.cleanupNoThrow(new StoreConnection(store).get());
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * Return the participant with the specified id, or <code>null</code> if
     * there is none or the store can not be read.
     *
     * @param uuid Id of the participant
     */
    public WorkflowParticipant findParticipant(String uuid) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String strSQL = new StringBuffer("SELECT vc_uuid, vc_name, vc_password FROM ")
                .append(schemaContext.getTableName("schema.participant"))
                .append(" WHERE vc_uuid = ?").toString();
        try {
            conn = new StoreConnection(store).get();
            pstmt = conn.prepareStatement(strSQL);
            pstmt.setString(1, uuid);
            rs = pstmt.executeQuery();
            if (!rs.next())
                return null;
            return new WorkflowParticipantImpl(this, rs.getString(1), rs.getString(2),
                    rs.getString(3), null);
        } catch (SQLException e) {
            log.error("findParticipant " + uuid, e);
            return null;
        } finally {
            ConnUtils.cleanupNoThrow(rs);
            ConnUtils.cleanupNoThrow(pstmt);
            ConnUtils.cleanupNoThrow(conn);
        }
    }
}
