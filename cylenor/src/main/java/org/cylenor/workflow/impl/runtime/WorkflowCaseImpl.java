package org.cylenor.workflow.impl.runtime;

import java.util.Date;

import org.cylenor.workflow.runtime.WorkflowCase;

/**
 * A case as read from a case database.
 */
public class WorkflowCaseImpl implements WorkflowCase {

    private String uuid;

    private String packageId;

    private String processId;

    private String name;

    private String description;

    private String participant;

    private String state;

    private Date expired;

    private String postpone;

    /**
     * Construct a case.
     *
     * @param uuid The case id
     * @param packageId Id of the package of its process
     * @param processId Id of its process
     * @param name The case name
     * @param description The description
     * @param participant Id of the participant the case was created for
     * @param state The case state
     * @param expired The expiry time, or <code>null</code>
     * @param postpone The postpone setting, or <code>null</code>
     */
    public WorkflowCaseImpl(String uuid, String packageId, String processId, String name,
            String description, String participant, String state, Date expired, String postpone) {
        this.uuid = uuid;
        this.packageId = packageId;
        this.processId = processId;
        this.name = name;
        this.description = description;
        this.participant = participant;
        this.state = state;
        this.expired = expired;
        this.postpone = postpone;
    }

    public String getUUID() {
        return uuid;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getParticipant() {
        return participant;
    }

    public String getState() {
        return state;
    }

    public Date getExpired() {
        return expired;
    }

    public String getPostpone() {
        return postpone;
    }
}
