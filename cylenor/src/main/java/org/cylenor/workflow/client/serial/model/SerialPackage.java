package org.cylenor.workflow.client.serial.model;

import java.io.Serializable;

/**
 * A process package as a remote client sees it.
 */
public class SerialPackage implements Serializable {

    private String uuid;

    private String name;

    private SerialProcess[] processes;

    /**
     * Construct a package value.
     *
     * @param uuid Id of the package
     * @param name Name of the package
     * @param processes The processes of the package
     */
    public SerialPackage(String uuid, String name, SerialProcess[] processes) {
        this.uuid = uuid;
        this.name = name;
        this.processes = processes;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Return the process with the specified id, or <code>null</code>.
     *
     * @param processId Id of the process
     */
    public SerialProcess findProcess(String processId) {
        for (int i = 0; i < processes.length; i++) {
            if (processes[i].getUUID().equals(processId))
                return processes[i];
        }
        return null;
    }
}
