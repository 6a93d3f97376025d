package org.cylenor.workflow.runtime;

import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * The session of a participant logged in to an engine.
 */
public interface WorkflowSession {

    /**
     * Return the id of this session.
     */
    public String getId();

    /**
     * Return the participant of this session.
     */
    public WorkflowParticipant getParticipant();

    /**
     * Set the participant of this session.
     *
     * @param participant The participant
     */
    public void setParticipant(WorkflowParticipant participant);

    /**
     * End this session.
     */
    public void invalidate();
}
