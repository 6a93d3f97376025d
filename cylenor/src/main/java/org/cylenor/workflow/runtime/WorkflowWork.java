package org.cylenor.workflow.runtime;

import java.util.Date;

/**
 * A work: one activity of a case, to be done by its performer.
 */
public interface WorkflowWork {

    public static final String STATE_CREATED = "CREATED";

    public static final String STATE_NEW = "NEW";

    public static final String STATE_ACCEPTED = "ACCEPTED";

    public static final String STATE_COMPLETED = "COMPLETED";

    public static final String STATE_REVERTED = "REVERTED";

    public static final String STATE_FETCHED = "FETCHED";

    public static final String STATE_CANCELLED = "CANCELLED";

    /**
     * The states of a work that is not done yet.
     */
    public static final String[] OPEN_STATES = { STATE_CREATED, STATE_NEW, STATE_ACCEPTED };

    public String getUUID();

    public WorkflowCase getWorkflowCase();

    public String getActivityId();

    /**
     * Return the id of the participant who performs this work.
     */
    public String getPerformer();

    public String getState();

    public Date getDispatchTime();

    /**
     * Return a short description for the log.
     */
    public String getInfo();
}
