package org.cylenor.willow.client;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.cylenor.workflow.client.serial.model.SerialCaseDatabase;
import org.cylenor.workflow.client.serial.model.SerialPackage;
import org.cylenor.workflow.client.serial.model.SerialProcess;
import org.cylenor.workflow.client.serial.model.SerialService;
import org.cylenor.workflow.client.serial.model.SerialUserDatabase;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.xpdl.WorkflowPackage;
import org.cylenor.workflow.xpdl.WorkflowProcess;

/**
 * The remote object of a WorkflowService; clients hold its
 * <code>SerialServiceImpl_Stub</code>.
 */
public class SerialServiceImpl extends UnicastRemoteObject implements SerialService {

    /**
     * The service behind this remote object.
     */
    private transient WorkflowService service;

    /**
     * Construct and export the remote object of a service.
     *
     * @param service The service
     */
    public SerialServiceImpl(WorkflowService service) throws RemoteException {
        super();
        this.service = service;
    }

    public String getName() throws RemoteException {
        return service.getName();
    }

    /**
     * Return the package with the specified id and its processes, or <code>null</code>.
     *
     * @param name Id of the package
     */
    public SerialPackage findPackage(String name) throws RemoteException {
        WorkflowPackage workflowPackage = service.findPackage(name);
        if (workflowPackage == null)
            return null;
        WorkflowProcess[] workflowProcesses = workflowPackage.findWorkflowProcesses();
        SerialProcess[] processes = new SerialProcess[workflowProcesses.length];
        for (int i = 0; i < workflowProcesses.length; i++) {
            processes[i] = new SerialProcess(workflowPackage.getUUID(), workflowProcesses[i].getUUID(),
                    workflowProcesses[i].getName());
        }
        return new SerialPackage(workflowPackage.getUUID(), workflowPackage.getName(), processes);
    }

    public SerialUserDatabase getUserDatabase() throws RemoteException {
        return new SerialUserDatabaseImpl(service.getUserDatabase());
    }

    public SerialCaseDatabase getCaseDatabase() throws RemoteException {
        return new SerialCaseDatabaseImpl(service);
    }
}
