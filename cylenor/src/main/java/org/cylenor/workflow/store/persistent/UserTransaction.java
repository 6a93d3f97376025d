package org.cylenor.workflow.store.persistent;

import com.bellalio.commons.store.ConnUtils;
import com.bellalio.commons.store.Store;
import com.bellalio.commons.store.StoreConnection;

import java.sql.SQLException;

import org.cylenor.workflow.WorkflowException;

/**
 * One transaction on a store: a connection without auto-commit, closed by
 * commit or rollback.
 */
public class UserTransaction {

    private StoreConnection storeConnection;

    /**
     * Open a transaction on the specified store.
     *
     * @param store The store
     * @exception WorkflowException if no connection can be opened
     */
    public UserTransaction(Store store) throws WorkflowException {
        try {
            storeConnection = new StoreConnection(store);
            storeConnection.get().setAutoCommit(false);
        } catch (SQLException ex) {
            if (storeConnection != null)
                ConnUtils.cleanupNoThrow(storeConnection.get());
            throw new WorkflowException(ex);
        }
    }

    /**
     * Return the connection of this transaction.
     */
    public StoreConnection getStoreConnection() {
        return storeConnection;
    }

    /**
     * Commit the transaction and close its connection.
     *
     * @exception WorkflowException if the commit fails
     */
    public void commit() throws WorkflowException {
        try {
            storeConnection.get().commit();
        } catch (SQLException ex) {
            throw new WorkflowException(ex);
        } finally {
            ConnUtils.cleanupNoThrow(storeConnection.get());
        }
    }

    /**
     * Roll the transaction back and close its connection.
     */
    public void rollback() {
        try {
            storeConnection.get().rollback();
        } catch (SQLException ex) {
            // ignore
        } finally {
            ConnUtils.cleanupNoThrow(storeConnection.get());
        }
    }
}
