/*
 * Gives an in-process client for workflow services. On construction it picks an engine from the
 * server that ServerFactory returns, logs in through that engine's realm database, and keeps a new
 * session holding the resulting participant. findService and findServices then look among the
 * engine's child contexts for WorkflowService instances. For each one they check the session
 * participant's UUID and password against that service's own user database, and wrap each match in
 * an ObjectService bound to this client.
 */
package org.cylenor.willow.client;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.willow.Context;
import org.cylenor.willow.Engine;
import org.cylenor.willow.Server;
import org.cylenor.willow.ServerFactory;
import org.cylenor.willow.Service;
import org.cylenor.willow.session.SessionManager;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.ObjectClient;
import org.cylenor.workflow.client.object.model.ObjectService;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.runtime.WorkflowSession;
import org.cylenor.workflow.store.RealmDatabase;
import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

public class ObjectClientImpl
    implements ObjectClient
{
    /**
     * Set by init. Because init throws when no engine is found, this is non-null on any client
     * whose constructor returned.
     */
    protected Engine willow_engine;
    /**
     * Shallow copy of the constructor's table, so later changes the caller makes to its table do
     * not reach this client.
     */
    protected Hashtable env;
    /**
     * Created in init only after a successful realm login; its participant supplies the
     * credentials that every service lookup checks again.
     */
    protected WorkflowSession session;
    private static Log log = LogFactory.getLog(ObjectClientImpl.class);

    public ObjectClientImpl(Hashtable environment)
        throws WorkflowException
    {
        init(environment);
    }

    public WorkflowSession getSession()
        throws WorkflowException
    {
        return session;
    }

    public void disconnect()
        throws WorkflowException
    {
        session.invalidate();
    }

    /**
     * Returns null when no child has that name or the child is not a WorkflowService. Throws
     * WorkflowException when the service's user database rejects the session's credentials, so a
     * missing service and a refused one can be told apart.
     */
    public ObjectService findService(String service_name)
        throws WorkflowException
    {
        ObjectService _objectService = null;
        WorkflowParticipant participant = session.getParticipant();
        String userid = participant.getUUID();
        String password = participant.getPassword();
        if(willow_engine != null)
        {
            Context context = willow_engine.findChild(service_name);
            if(context != null && (context instanceof WorkflowService))
            {
                WorkflowService workflowService = (WorkflowService)context;
                if(authenticate(workflowService, userid, password))
                    _objectService = new ObjectService(this, workflowService);
                else
                    throw new WorkflowException((new StringBuffer("login org.cylenor.workflow service unsuccessfully.userid=")).append(userid).toString());
            } else
            {
                _objectService = null;
            }
        }
        return _objectService;
    }

    /**
     * Unlike findService, a service whose user database rejects the credentials is skipped without
     * an error. The result is a new array, empty when nothing matches.
     */
    public ObjectService[] findServices()
        throws WorkflowException
    {
        Vector vector = new Vector(0);
        WorkflowParticipant participant = session.getParticipant();
        String userid = participant.getUUID();
        String password = participant.getPassword();
        if(willow_engine != null)
        {
            Context contexts[] = willow_engine.findChildren();
            for(int i = 0; i < contexts.length; i++)
            {
                ObjectService _objectService = null;
                Context context = contexts[i];
                if(context != null && (context instanceof WorkflowService))
                {
                    WorkflowService workflowService = (WorkflowService)context;
                    if(authenticate(workflowService, userid, password))
                    {
                        _objectService = new ObjectService(this, workflowService);
                        vector.add(_objectService);
                    }
                }
            }

        }
        // Copies the Vector into a typed array of exactly the number of accepted services.
        int size = vector.size();
        ObjectService services[] = new ObjectService[size];
        for(int i = 0; i < size; i++)
            services[i] = (ObjectService)vector.elementAt(i);

        return services;
    }

    /**
     * A null environment is treated as empty. That leaves no provider URL and no credentials, so
     * the first service's engine is used and the realm decides whether null credentials log in.
     */
    private void init(Hashtable refEnv)
        throws WorkflowException
    {
        if(refEnv == null)
            refEnv = new Hashtable();
        env = (Hashtable)refEnv.clone();
        String engine_name = null;
        String provider_url = (String)refEnv.get("workflow.client.provider.url");
        if(provider_url != null && provider_url.length() > 0)
            engine_name = parseEngineName(provider_url);
        Server server = ServerFactory.getServer();
        Service services[] = server.findServices();
        // The loop does not stop at a match, so when several services share an engine name the
        // last one wins. A name that matches none leaves the engine null and ends in the "no
        // workflow engine" exception. With no name, the first service's engine is used, and an
        // empty service list leaves it null.
        if(engine_name != null)
        {
            for(int i = 0; i < services.length; i++)
                if(engine_name.equals(services[i].getEngine().getName()))
                    willow_engine = services[i].getEngine();

        } else
        if(services.length > 0)
            willow_engine = services[0].getEngine();
        if(willow_engine != null)
        {
            String username = (String)env.get("workflow.client.security.principal");
            String password = (String)env.get("workflow.client.security.credentials");
            SessionManager manager = willow_engine.getSessionManager();
            RealmDatabase realmDatabase = willow_engine.getRealmDatabase();
            // A null participant means the realm refused the login; the exception names the
            // username but not the password.
            WorkflowParticipant participant = realmDatabase.authenticate(username, password);
            if(participant == null)
                throw new WorkflowException((new StringBuffer("login workflow  engine unsuccessfully.username=")).append(username).toString());
            session = manager.createSession();
            session.setParticipant(participant);
        } else
        {
            throw new WorkflowException((new StringBuffer("no workflow engine ")).append(engine_name).toString());
        }
    }

    /**
     * Looks the participant up by UUID in the service's user database and compares the stored
     * password with equals. An unknown UUID gives false.
     */
    private boolean authenticate(WorkflowService workflowService, String userid, String password)
        throws WorkflowException
    {
        UserDatabase userDatabase = workflowService.getUserDatabase();
        WorkflowParticipant user = userDatabase.findParticipant(userid);
        if(user != null && user.getPassword().equals(password))
            return true;
        else
            return false;
    }

    static String parseEngineName(String provider_url)
    {
        String engineName = null;
        if(provider_url != null && provider_url.length() > 0)
        {
            int schemeLength = 0;
            String schemePrefix = "local:";
            if(provider_url.startsWith(schemePrefix))
                schemeLength = schemePrefix.length();
            if(schemeLength > 0)
            {
                engineName = provider_url.substring(schemeLength);
                if(engineName != null && engineName.length() > 0)
                {
                    for(; engineName.charAt(0) == '/'; engineName = engineName.substring(1))
                        if(engineName.length() == 1)
                        {
                            engineName = null;
                            break;
                        }

                    if(engineName != null && engineName.length() > 0)
                    {
                        // pos > 0 because leading slashes are already gone. A name without a
                        // further slash is kept whole.
                        int pos = engineName.indexOf("/");
                        if(pos > 0)
                            engineName = engineName.substring(0, pos);
                    }
                }
            }
        }
        return engineName;
    }
}
