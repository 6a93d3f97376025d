/*
 * Holds a serializable copy of one WorkflowCase's fields for remote clients. Every field is
 * assigned once in the constructor and is only read afterwards.
 */
package org.cylenor.workflow.client.serial.model;

import java.io.Serializable;
import java.util.Date;

import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.store.persistent.PrimaryKey;

/**
 * A case as a remote client sees it.
 */
public class SerialCase implements Serializable {

    private String uuid;

    private String name;

    private String description;

    private String participant;

    private String state;

    /**
     * getExpired returns the same Date object the constructor received from the case.
     */
    private Date expired;

    private String postpone;

    /**
     * Construct the value of a case.
     *
     * @param workflowCase The case
     */
    public SerialCase(WorkflowCase workflowCase) {
        this.uuid = workflowCase.getUUID();
        this.name = workflowCase.getName();
        this.description = workflowCase.getDescription();
        this.participant = workflowCase.getParticipant();
        this.state = workflowCase.getState();
        this.expired = workflowCase.getExpired();
        this.postpone = workflowCase.getPostpone();
    }

    /**
     * Return the key of the case, as findLiveCase takes it.
     */
    public PrimaryKey getPrimaryKey() {
        // Builds a new PrimaryKey from the stored uuid on each call, so equal uuids give keys
        // built from the same value.
        return new PrimaryKey(uuid);
    }

    public String getUUID() {
        return uuid;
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
