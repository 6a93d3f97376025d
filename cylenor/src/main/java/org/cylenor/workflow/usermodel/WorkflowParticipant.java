package org.cylenor.workflow.usermodel;

/**
 * A participant of the workflow: a user who performs works.
 */
public interface WorkflowParticipant {

    /**
     * Return the unique id of this participant.
     */
    public String getUUID();

    /**
     * Return the display name of this participant.
     */
    public String getName();

    /**
     * Return the password of this participant.
     */
    public String getPassword();
}
