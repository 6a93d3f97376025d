package org.cylenor.workflow.client.serial.model;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The user database of a service as a remote client sees it.
 */
public interface SerialUserDatabase extends Remote {

    /**
     * Return the participant with the specified id, or <code>null</code>.
     *
     * @param uuid Id of the participant
     */
    public SerialParticipant findParticipant(String uuid) throws RemoteException;
}
