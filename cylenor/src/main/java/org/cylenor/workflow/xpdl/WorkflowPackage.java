package org.cylenor.workflow.xpdl;

import java.util.ArrayList;

/**
 * A process package read from an XPDL file.
 */
public class WorkflowPackage {

    private String uuid;

    private String name;

    private ArrayList processes = new ArrayList();

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Add a process to this package.
     *
     * @param process The process
     */
    public void addWorkflowProcess(WorkflowProcess process) {
        process.setWorkflowPackage(this);
        processes.add(process);
    }

    /**
     * Return the process with the specified id, or <code>null</code>.
     *
     * @param processId Id of the process
     */
    public WorkflowProcess findWorkflowProcess(String processId) {
        for (int i = 0; i < processes.size(); i++) {
            WorkflowProcess process = (WorkflowProcess) processes.get(i);
            if (process.getUUID().equals(processId))
                return process;
        }
        return null;
    }

    /**
     * Return the processes of this package.
     */
    public WorkflowProcess[] findWorkflowProcesses() {
        return (WorkflowProcess[]) processes.toArray(new WorkflowProcess[processes.size()]);
    }
}
