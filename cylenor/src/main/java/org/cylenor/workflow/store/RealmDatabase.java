package org.cylenor.workflow.store;

import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * A realm authenticates the participants that log in to an engine.
 */
public interface RealmDatabase {

    /**
     * Return the participant authenticated by the specified name and credentials,
     * or <code>null</code>.
     *
     * @param username Name of the participant
     * @param credentials Password of the participant
     */
    public WorkflowParticipant authenticate(String username, String credentials);
}
