/*
 * Lets a remote client log in against the engine's realm database, then use the returned session
 * id to manage that session and look up workflow services. Each method that takes an id looks it
 * up through the engine's session manager. Every such method except disconnect throws
 * RemoteException when the id is not found. Service lookup reads the UUID and password of the
 * participant stored on the session. It checks them again against each workflow service's own user
 * database, and wraps only services that accept them in SerialServiceImpl.
 */
package org.cylenor.willow.client;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import org.cylenor.willow.NamingServer;
import org.cylenor.willow.session.SessionManager;
import org.cylenor.willow.session.WillowSession;
import org.cylenor.workflow.client.serial.model.SerialService;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.store.RealmDatabase;
import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

public class ServiceContextImpl implements ServiceContext, Serializable {
    /**
     * Transient, so it is skipped when this object is serialized; every public method reaches the
     * engine or services through it.
     */
    private transient NamingServer namingServer;

    public ServiceContextImpl(NamingServer namingServer) throws RemoteException {
        this.namingServer = namingServer;
    }

    public String authenticate(String username, String password) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        RealmDatabase realm = namingServer.getEngine().getRealmDatabase();
        // A null result means the realm rejected the credentials, so no session is created and the
        // username goes into the exception message.
        WorkflowParticipant user = realm.authenticate(username, password);
        if (user == null) {
            throw new RemoteException("login engine unsuccessfully.username=" + username);
        }
        // create session
        WillowSession session = sessionManager.createSession();
        // The participant is stored on the session because findService and findServices later take
        // the UUID and password from it.
        session.setParticipant(user);
        return session.getId();
    }

    public void disconnect(String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        // An unknown or expired id is ignored here rather than reported, so disconnecting twice
        // does not fail.
        if (session != null) {
            session.invalidate();
        }
    }

    public int getMaxInactiveInterval(String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        if (session == null) {
            throw new RemoteException("Session invalid or expired");
        }
        return session.getMaxInactiveInterval();
    }

    public void setMaxInactiveInterval(String sessionID, int interval) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        if (session == null)
            throw new RemoteException("Session invalid or expired");
        else
            session.setMaxInactiveInterval(interval);
    }

    public void keepAlive(String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        if (session == null)
            throw new RemoteException("Session invalid or expired");
        else {
            session.access();
        }
    }

    public SerialService findService(String serviceName, String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        if (session == null)
            throw new RemoteException("Session invalid or expired");
        else {
            WorkflowParticipant user = session.getParticipant();
            String userid = user.getUUID();
            String password = user.getPassword();
            SerialService target = null;
            // An unknown service name makes this method return null. A known service that rejects
            // the participant's credentials throws instead.
            WorkflowService workflowService = namingServer.findWorkflowService(serviceName);
            if (workflowService != null) {
                if (!authenticate(workflowService, userid, password))
                    throw new RemoteException("login WorkflowService unsuccessfully.userid=" + userid);
                target = new SerialServiceImpl(workflowService);
            }
            return target;
        }
    }

    public SerialService[] findServices(String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
        if (session == null)
            throw new RemoteException("Session invalid or expired");
        else {
            WorkflowParticipant user = session.getParticipant();
            String userid = user.getUUID();
            String password = user.getPassword();
            // Starts empty because the number of services that will accept the user is not known
            // until each one has been checked.
            Vector<SerialService> services = new Vector<SerialService>(0);
            WorkflowService[] workflowServices = namingServer.findWorkflowServices();
            for (int i = 0; i < workflowServices.length; i++) {
                WorkflowService workflowService = workflowServices[i];
                // A service that rejects the user is skipped without error; for example, with
                // three services of which two know this UUID with the same password, the result
                // holds two entries.
                if (authenticate(workflowService, userid, password)) {
                    services.add(new SerialServiceImpl(workflowService));
                }
            }
            // Copies the Vector into an array of exactly the matching size; with no matches the
            // caller gets an empty array, not null.
            int size = services.size();
            SerialService[] target = new SerialService[size];
            for (int i = 0; i < size; i++) {
                target[i] = services.elementAt(i);
            }
            return target;
        }
    }

    /**
     * Looks the participant up by UUID in the service's own user database. Returns true only when
     * a participant is found and its stored password equals the session's password.
     */
    private boolean authenticate(WorkflowService workflowService, String userid, String password) throws RemoteException {
        UserDatabase userDatabase = workflowService.getUserDatabase();
        WorkflowParticipant participant = userDatabase.findParticipant(userid);
        if (participant != null && participant.getPassword().equals(password))
            return true;
        else
            return false;
    }

}
