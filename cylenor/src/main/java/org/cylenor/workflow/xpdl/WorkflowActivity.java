package org.cylenor.workflow.xpdl;

import org.cylenor.workflow.xpdl.activity.JoinType;

/**
 * An activity of a process.
 */
public class WorkflowActivity {

    private String uuid;

    private String name;

    private WorkflowProcess workflowProcess;

    /**
     * The participant UUID that performs this activity, or <code>null</code>.
     */
    private String performer;

    /**
     * Is this an automatic activity, completed as soon as it is dispatched?
     */
    private boolean route = false;

    /**
     * How arrivals are merged; XOR unless the package says otherwise.
     */
    private JoinType joinType = JoinType.JOIN_XOR;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkflowProcess getWorkflowProcess() {
        return workflowProcess;
    }

    public void setWorkflowProcess(WorkflowProcess workflowProcess) {
        this.workflowProcess = workflowProcess;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public boolean isRoute() {
        return route;
    }

    public void setRoute(boolean route) {
        this.route = route;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    /**
     * Set the join type by its name in the package.
     *
     * @param type AND, XOR, OR, ROUTE, INSTANCE_AND or INSTANCE_XOR
     */
    public void setJoinType(String type) {
        this.joinType = JoinType.valueOf(type);
    }
}
