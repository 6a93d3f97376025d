package org.cylenor.workflow.impl.runtime;

import java.util.Date;

import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;

/**
 * A work as read from a case database.
 */
public class WorkflowWorkImpl implements WorkflowWork {

    private WorkflowCase workflowCase;

    private String uuid;

    private String activityId;

    private String performer;

    private String state;

    private Date dispatchTime;

    /**
     * Construct a work.
     *
     * @param workflowCase The case of the work
     * @param uuid The work id
     * @param activityId Id of its activity
     * @param performer Id of the participant who performs it
     * @param state The work state
     * @param dispatchTime The dispatch time
     */
    public WorkflowWorkImpl(WorkflowCase workflowCase, String uuid, String activityId,
            String performer, String state, Date dispatchTime) {
        this.workflowCase = workflowCase;
        this.uuid = uuid;
        this.activityId = activityId;
        this.performer = performer;
        this.state = state;
        this.dispatchTime = dispatchTime;
    }

    public String getUUID() {
        return uuid;
    }

    public WorkflowCase getWorkflowCase() {
        return workflowCase;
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

    public Date getDispatchTime() {
        return dispatchTime;
    }

    public String getInfo() {
        return new StringBuffer("Work[").append(uuid).append(":").append(activityId)
                .append(",case=").append(workflowCase.getUUID()).append(",performer=")
                .append(performer).append(",state=").append(state).append("]").toString();
    }
}
