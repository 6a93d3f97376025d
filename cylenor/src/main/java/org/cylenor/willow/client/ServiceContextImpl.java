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
    private transient NamingServer namingServer;

    public ServiceContextImpl(NamingServer namingServer) throws RemoteException {
        this.namingServer = namingServer;
    }

    public String authenticate(String username, String password) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WorkflowParticipant user = null;
        RealmDatabase realm = namingServer.getEngine().getRealmDatabase();
        user = realm.authenticate(username, password);
        if (user == null) {
            throw new RemoteException("login engine unsuccessfully.username=" + username);
        }
        // create session
        WillowSession session = sessionManager.createSession();
        session.setParticipant(user);
        return session.getId();
    }

    public void disconnect(String sessionID) throws RemoteException {
        SessionManager sessionManager = namingServer.getEngine().getSessionManager();
        WillowSession session = sessionManager.findSession(sessionID);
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
        else if (session != null) {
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
            WorkflowService serialService = namingServer.findWorkflowService(serviceName);
            if (serialService != null) {
                if (!authenticate(serialService, userid, password))
                    throw new RemoteException("login WorkflowService unsuccessfully.userid=" + userid);
                target = new SerialServiceImpl(serialService);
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
            Vector<SerialService> tempVector = new Vector<SerialService>(0);
            WorkflowService[] serialServices = namingServer.findWorkflowServices();
            for (int i = 0; i < serialServices.length; i++) {
                WorkflowService temp = serialServices[i];
                if (authenticate(temp, userid, password)) {
                    tempVector.add(new SerialServiceImpl(temp));
                }
            }
            int size = tempVector.size();
            SerialService[] target = new SerialService[size];
            for (int i = 0; i < size; i++) {
                target[i] = tempVector.elementAt(i);
            }
            return target;
        }
    }

    private boolean authenticate(WorkflowService srialservice, String userid, String password) throws RemoteException {
        UserDatabase userDatabase = srialservice.getUserDatabase();
        WorkflowParticipant em = userDatabase.findParticipant(userid);
        if (em != null && em.getPassword().equals(password))
            return true;
        else
            return false;
    }

}
