package org.cylenor.workflow.runtime;

/**
 * The context a workflow application runs in.
 */
public interface WorkflowContext {

    /**
     * Return the service of this context.
     */
    public WorkflowService getWorkflowService();
}
