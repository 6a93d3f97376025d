package org.cylenor.workflow.client.serial.model;

import java.io.Serializable;

/**
 * A participant as a remote client sees it.
 */
public class SerialParticipant implements Serializable {

    private String uuid;

    private String name;

    /**
     * Construct a participant value.
     *
     * @param uuid Id of the participant
     * @param name Name of the participant
     */
    public SerialParticipant(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
