package org.cylenor.workflow.xpdl;

/**
 * A transition from one activity of a process to another.
 */
public class WorkflowTransition {

    private String uuid;

    private String from;

    private String to;

    private WorkflowProcess workflowProcess;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Return the id of the source activity.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Return the id of the target activity.
     */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setWorkflowProcess(WorkflowProcess workflowProcess) {
        this.workflowProcess = workflowProcess;
    }

    public WorkflowActivity getFromWorkflowActivity() {
        return workflowProcess.findWorkflowActivity(from);
    }

    public WorkflowActivity getToWorkflowActivity() {
        return workflowProcess.findWorkflowActivity(to);
    }

    /**
     * Return a short description for the log.
     */
    public String getInfo() {
        return new StringBuffer("Transition[").append(uuid).append(":").append(from)
                .append("->").append(to).append("]").toString();
    }
}
