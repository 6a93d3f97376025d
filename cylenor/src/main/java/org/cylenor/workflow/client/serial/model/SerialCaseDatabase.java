/*
 * Declares the remote operations on a service's case database: creating, finding and listing live
 * cases, paging through work lists, calling accept, dispatch, revert and fetch on work items, and
 * suspending, resuming, cancelling or deleting cases. As a Remote interface, every method can fail
 * with RemoteException as well as WorkflowException. Most calls take the acting user's id and the
 * process, and they pass cases and work as serializable views.
 */
package org.cylenor.workflow.client.serial.model;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.store.persistent.PrimaryKey;

/**
 * The case database of a service as a remote client sees it.
 */
public interface SerialCaseDatabase extends Remote {

    /**
     * The three createLiveCase overloads take the same parameters, adding caseName and then
     * postpone, and all return a String.
     */
    public String createLiveCase(String userId, SerialProcess process, SerialParticipant participant,
            Date expired, String description) throws RemoteException, WorkflowException;

    public String createLiveCase(String userId, SerialProcess process, SerialParticipant participant,
            Date expired, String description, String caseName) throws RemoteException, WorkflowException;

    public String createLiveCase(String userId, SerialProcess process, SerialParticipant participant,
            Date expired, String description, String caseName, String postpone)
            throws RemoteException, WorkflowException;

    public SerialCase findLiveCase(String userId, SerialProcess process, String caseId)
            throws RemoteException, WorkflowException;

    /**
     * Takes the PrimaryKey that SerialCase.getPrimaryKey builds from a case's UUID.
     */
    public SerialCase findLiveCase(String userId, SerialProcess process, PrimaryKey key)
            throws RemoteException, WorkflowException;

    public List getLiveCaseList(String userId, SerialProcess process, SerialParticipant participant)
            throws RemoteException, WorkflowException;

    /**
     * Both getLiveWorkList overloads take a pageNumber. This one also takes the case, and the next
     * one does not.
     */
    public List getLiveWorkList(String userId, SerialProcess process, SerialCase serialCase,
            SerialParticipant participant, int pageNumber) throws RemoteException, WorkflowException;

    public List getLiveWorkList(String userId, SerialProcess process, SerialParticipant participant,
            int pageNumber) throws RemoteException, WorkflowException;

    public SerialWork findLiveWork(String userId, SerialProcess process, SerialCase serialCase,
            String workId) throws RemoteException, WorkflowException;

    /**
     * The calls accept, dispatch, revert and fetch take a participant id and a work item instead
     * of a user id and process, and each returns a boolean.
     */
    public boolean accept(String participantId, SerialWork work) throws RemoteException, WorkflowException;

    public boolean dispatch(String participantId, SerialWork work) throws RemoteException, WorkflowException;

    public boolean revert(String participantId, SerialWork work) throws RemoteException, WorkflowException;

    public boolean fetch(String participantId, SerialWork work) throws RemoteException, WorkflowException;

    /**
     * The four case-state calls take the case's serializable view and return nothing, so a failure
     * shows only as an exception.
     */
    public void suspendLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws RemoteException, WorkflowException;

    public void resumeLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws RemoteException, WorkflowException;

    public void cancelLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws RemoteException, WorkflowException;

    public void deleteLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws RemoteException, WorkflowException;
}
