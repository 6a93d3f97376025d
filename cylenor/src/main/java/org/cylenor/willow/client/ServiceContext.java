package org.cylenor.willow.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.cylenor.workflow.client.serial.model.SerialService;

/**
 * The remote entry of a naming server: sessions of the engine and the
 * WorkflowServices registered with the naming server.
 */
public interface ServiceContext extends Remote {

    /**
     * Log in through the realm of the engine and return the id of the new session.
     *
     * @param username Name of the participant
     * @param password Password of the participant
     */
    public String authenticate(String username, String password) throws RemoteException;

    /**
     * Invalidate the specified session.
     *
     * @param sessionID Id of the session
     */
    public void disconnect(String sessionID) throws RemoteException;

    /**
     * Return the maximum inactive interval of the specified session, in seconds.
     *
     * @param sessionID Id of the session
     */
    public int getMaxInactiveInterval(String sessionID) throws RemoteException;

    /**
     * Set the maximum inactive interval of the specified session, in seconds.
     *
     * @param sessionID Id of the session
     * @param interval The new interval
     */
    public void setMaxInactiveInterval(String sessionID, int interval) throws RemoteException;

    /**
     * Mark the specified session as accessed now.
     *
     * @param sessionID Id of the session
     */
    public void keepAlive(String sessionID) throws RemoteException;

    /**
     * Return the service with the specified name.
     *
     * @param serviceName Name of the service
     * @param sessionID Id of the session
     */
    public SerialService findService(String serviceName, String sessionID) throws RemoteException;

    /**
     * Return the services whose user database knows the participant of the session.
     *
     * @param sessionID Id of the session
     */
    public SerialService[] findServices(String sessionID) throws RemoteException;
}
