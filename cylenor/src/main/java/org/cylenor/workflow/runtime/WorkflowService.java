package org.cylenor.workflow.runtime;

import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.xpdl.WorkflowPackage;

/**
 * A workflow application: its packages, its participants and its cases.
 */
public interface WorkflowService {

    /**
     * Return the name of this service.
     */
    public String getName();

    /**
     * Return the user database of this service.
     */
    public UserDatabase getUserDatabase();

    /**
     * Return the case database of this service.
     */
    public SpiCaseDatabase getCaseDatabase();

    /**
     * Return the package with the specified id, or <code>null</code>.
     *
     * @param packageId Id of the package
     */
    public WorkflowPackage findPackage(String packageId);
}
