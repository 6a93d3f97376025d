package org.cylenor.workflow.store;

import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * The participants of a workflow service.
 */
public interface UserDatabase {

    /**
     * Return the participant with the specified id, or <code>null</code>.
     *
     * @param uuid Id of the participant
     */
    public WorkflowParticipant findParticipant(String uuid);
}
