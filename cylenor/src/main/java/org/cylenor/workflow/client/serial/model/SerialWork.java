package org.cylenor.workflow.client.serial.model;

import java.io.Serializable;

import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;

/**
 * A work as a remote client sees it: it carries the ids the server needs to
 * find the work again.
 */
public class SerialWork implements Serializable {

    private String uuid;

    private String caseId;

    private String packageId;

    private String processId;

    private String activityId;

    private String performer;

    private String state;

    /**
     * Construct the value of a work.
     *
     * @param work The work
     */
    public SerialWork(WorkflowWork work) {
        WorkflowCase workflowCase = work.getWorkflowCase();
        this.uuid = work.getUUID();
        this.caseId = workflowCase.getUUID();
        this.packageId = workflowCase.getPackageId();
        this.processId = workflowCase.getProcessId();
        this.activityId = work.getActivityId();
        this.performer = work.getPerformer();
        this.state = work.getState();
    }

    public String getUUID() {
        return uuid;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getPerformer() {
        return performer;
    }

    public String getState() {
        return state;
    }
}
