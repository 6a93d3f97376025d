package org.cylenor.workflow.impl.usermodel;

import java.io.Serializable;

import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * A participant read from a user database.
 */
public class WorkflowParticipantImpl implements WorkflowParticipant, Serializable {

    /**
     * The user database this participant was read from, if any.
     */
    private transient UserDatabase userDatabase;

    private String uuid;

    private String name;

    private String password;

    private String description;

    /**
     * Construct a participant.
     *
     * @param userDatabase The user database this participant comes from, or <code>null</code>
     * @param uuid The unique id
     * @param name The display name
     * @param password The password
     * @param description A description, or <code>null</code>
     */
    public WorkflowParticipantImpl(UserDatabase userDatabase, String uuid, String name,
            String password, String description) {
        this.userDatabase = userDatabase;
        this.uuid = uuid;
        this.name = name;
        this.password = password;
        this.description = description;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
