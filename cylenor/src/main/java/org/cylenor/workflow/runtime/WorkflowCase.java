package org.cylenor.workflow.runtime;

import java.util.Date;

/**
 * A case: one run of a process.
 */
public interface WorkflowCase {

    public static final String STATE_LIVE = "LIVE";

    public static final String STATE_SUSPENDED = "SUSPENDED";

    public static final String STATE_COMPLETED = "COMPLETED";

    public static final String STATE_CANCELLED = "CANCELLED";

    public String getUUID();

    public String getPackageId();

    public String getProcessId();

    public String getName();

    public String getDescription();

    /**
     * Return the id of the participant the case was created for.
     */
    public String getParticipant();

    public String getState();

    public Date getExpired();

    public String getPostpone();
}
