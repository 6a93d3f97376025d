package org.cylenor.willow;

import org.cylenor.workflow.runtime.WorkflowService;

/**
 * A NamingServer lets remote clients find the WorkflowServices of an Engine.
 */
public interface NamingServer {

    /**
     * Return the Engine that owns this NamingServer.
     */
    public Engine getEngine();

    /**
     * Return the WorkflowService with the specified name, or <code>null</code>.
     *
     * @param name Name of the WorkflowService
     */
    public WorkflowService findWorkflowService(String name);

    /**
     * Return the WorkflowServices registered with this NamingServer.
     */
    public WorkflowService[] findWorkflowServices();
}
