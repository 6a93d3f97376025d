package org.cylenor.willow.client;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.cylenor.workflow.client.serial.model.SerialParticipant;
import org.cylenor.workflow.client.serial.model.SerialUserDatabase;
import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * The remote object of the user database of a WorkflowService.
 */
public class SerialUserDatabaseImpl extends UnicastRemoteObject implements SerialUserDatabase {

    /**
     * The user database behind this remote object.
     */
    private transient UserDatabase userDatabase;

    /**
     * Construct and export the remote object of a user database.
     *
     * @param userDatabase The user database
     */
    public SerialUserDatabaseImpl(UserDatabase userDatabase) throws RemoteException {
        super();
        this.userDatabase = userDatabase;
    }

    public SerialParticipant findParticipant(String uuid) throws RemoteException {
        WorkflowParticipant participant = userDatabase.findParticipant(uuid);
        if (participant == null)
            return null;
        return new SerialParticipant(participant.getUUID(), participant.getName());
    }
}
