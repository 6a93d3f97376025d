package org.cylenor.workflow.client.serial.model;

import java.io.Serializable;

/**
 * A process of a package as a remote client sees it.
 */
public class SerialProcess implements Serializable {

    private String packageId;

    private String uuid;

    private String name;

    /**
     * Construct a process value.
     *
     * @param packageId Id of the package
     * @param uuid Id of the process
     * @param name Name of the process
     */
    public SerialProcess(String packageId, String uuid, String name) {
        this.packageId = packageId;
        this.uuid = uuid;
        this.name = name;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
