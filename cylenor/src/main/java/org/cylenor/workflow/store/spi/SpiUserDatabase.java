package org.cylenor.workflow.store.spi;

import com.bellalio.commons.store.Store;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.UserDatabase;

/**
 * The service provider interface of a user database. A registered instance is
 * a prototype: each user is a clone with its own Store and SchemaContext.
 */
public interface SpiUserDatabase extends UserDatabase, Cloneable {

    /**
     * Return a copy of this prototype.
     */
    public Object clone() throws CloneNotSupportedException;

    /**
     * Set the logical table names.
     *
     * @param schemaContext The schema context
     */
    public void setSchemaContext(SchemaContext schemaContext);

    /**
     * Set the store holding the connection settings.
     *
     * @param store The store
     */
    public void setStore(Store store);

    /**
     * Prepare this database for use.
     *
     * @exception WorkflowException if the store can not be used
     */
    public void start() throws WorkflowException;
}
