package org.cylenor.workflow.client.object.model;

import org.cylenor.workflow.client.ObjectClient;
import org.cylenor.workflow.runtime.WorkflowService;

/**
 * A WorkflowService as a local client sees it.
 */
public class ObjectService {

    /**
     * The client that found this service.
     */
    private ObjectClient client;

    /**
     * The service itself.
     */
    private WorkflowService workflowService;

    /**
     * Construct an ObjectService.
     *
     * @param client The client that found the service
     * @param workflowService The service
     */
    public ObjectService(ObjectClient client, WorkflowService workflowService) {
        this.client = client;
        this.workflowService = workflowService;
    }

    /**
     * Return the name of the service.
     */
    public String getName() {
        return workflowService.getName();
    }
}
