/*
 * Declares the remote view of a workflow service: its name, package lookup by name, and its user
 * and case databases, each call able to throw RemoteException.
 */
package org.cylenor.workflow.client.serial.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A WorkflowService as a remote client sees it.
 */
public interface SerialService extends Remote {

    public String getName() throws RemoteException;

    public SerialPackage findPackage(String name) throws RemoteException;

    public SerialUserDatabase getUserDatabase() throws RemoteException;

    public SerialCaseDatabase getCaseDatabase() throws RemoteException;
}
