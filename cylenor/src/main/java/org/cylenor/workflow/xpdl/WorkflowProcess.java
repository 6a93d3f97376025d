package org.cylenor.workflow.xpdl;

import java.util.ArrayList;

/**
 * A process of a package: its activities and the transitions between them.
 */
public class WorkflowProcess {

    private String uuid;

    private String name;

    private WorkflowPackage workflowPackage;

    private ArrayList activities = new ArrayList();

    private ArrayList transitions = new ArrayList();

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

    public WorkflowPackage getWorkflowPackage() {
        return workflowPackage;
    }

    public void setWorkflowPackage(WorkflowPackage workflowPackage) {
        this.workflowPackage = workflowPackage;
    }

    /**
     * Add an activity to this process.
     *
     * @param activity The activity
     */
    public void addWorkflowActivity(WorkflowActivity activity) {
        activity.setWorkflowProcess(this);
        activities.add(activity);
    }

    /**
     * Add a transition to this process.
     *
     * @param transition The transition
     */
    public void addWorkflowTransition(WorkflowTransition transition) {
        transition.setWorkflowProcess(this);
        transitions.add(transition);
    }

    /**
     * Return the activity with the specified id, or <code>null</code>.
     *
     * @param activityId Id of the activity
     */
    public WorkflowActivity findWorkflowActivity(String activityId) {
        for (int i = 0; i < activities.size(); i++) {
            WorkflowActivity activity = (WorkflowActivity) activities.get(i);
            if (activity.getUUID().equals(activityId))
                return activity;
        }
        return null;
    }

    /**
     * Return the start activity: the one without incoming transitions.
     */
    public WorkflowActivity getStartActivity() {
        for (int i = 0; i < activities.size(); i++) {
            WorkflowActivity activity = (WorkflowActivity) activities.get(i);
            boolean incoming = false;
            for (int j = 0; j < transitions.size(); j++) {
                if (activity.getUUID().equals(((WorkflowTransition) transitions.get(j)).getTo()))
                    incoming = true;
            }
            if (!incoming)
                return activity;
        }
        return null;
    }

    /**
     * Return the transitions that leave the specified activity.
     *
     * @param activity The source activity
     */
    public WorkflowTransition[] findOutgoingTransitions(WorkflowActivity activity) {
        return findTransitions(activity, true);
    }

    /**
     * Return the transitions that enter the specified activity.
     *
     * @param activity The target activity
     */
    public WorkflowTransition[] findIncomingTransitions(WorkflowActivity activity) {
        return findTransitions(activity, false);
    }

    private WorkflowTransition[] findTransitions(WorkflowActivity activity, boolean outgoing) {
        ArrayList results = new ArrayList();
        for (int i = 0; i < transitions.size(); i++) {
            WorkflowTransition transition = (WorkflowTransition) transitions.get(i);
            String end = outgoing ? transition.getFrom() : transition.getTo();
            if (activity.getUUID().equals(end))
                results.add(transition);
        }
        return (WorkflowTransition[]) results.toArray(new WorkflowTransition[results.size()]);
    }
}
