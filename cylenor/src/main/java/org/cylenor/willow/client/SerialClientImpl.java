/*
 * Connects a client to a remote service context. init reads host and port from a workflow:
 * provider URL, fetches a ServiceContext stub over a plain socket through getServer, and
 * authenticates to get a session ID. Each later call passes that session ID to the stub and turns
 * RemoteException into WorkflowException. Without a provider URL no connection is made: the
 * session calls then fail in checkServiceContext, while findService and findServices return null
 * and an empty array.
 */
package org.cylenor.willow.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.SerialClient;
import org.cylenor.workflow.client.serial.model.SerialService;

public class SerialClientImpl
    implements SerialClient, Serializable
{

    /**
     * Throws WorkflowException when connecting or logging in fails. Returns normally, without any
     * connection, when no provider URL is given.
     */
    public SerialClientImpl(Hashtable environment)
        throws WorkflowException, NamingException
    {
        init(environment);
    }

    /**
     * Returns the ID obtained in init without a remote call; it is null when no provider URL was
     * given.
     */
    public String getSessionID()
        throws WorkflowException
    {
        return sessionID;
    }

    /**
     * Follows the same path as setMaxInactiveInterval and keepAlive: check for a context, call the
     * stub with the session ID, print the trace, and wrap any RemoteException.
     */
    public int getMaxInactiveInterval()
        throws WorkflowException
    {
        checkServiceContext();
        try
        {
            return serviceContext.getMaxInactiveInterval(sessionID);
        }
        catch(RemoteException ex)
        {
            ex.printStackTrace();
            throw new WorkflowException(ex);
        }
    }

    public void setMaxInactiveInterval(int interval)
        throws WorkflowException
    {
        checkServiceContext();
        try
        {
            serviceContext.setMaxInactiveInterval(sessionID, interval);
        }
        catch(RemoteException ex)
        {
            ex.printStackTrace();
            throw new WorkflowException(ex);
        }
    }

    public void keepAlive()
        throws WorkflowException
    {
        checkServiceContext();
        try
        {
            serviceContext.keepAlive(sessionID);
        }
        catch(RemoteException ex)
        {
            ex.printStackTrace();
            throw new WorkflowException(ex);
        }
    }

    /**
     * With no context this returns null instead of throwing. Any exception from the stub, not only
     * RemoteException, is wrapped.
     */
    public SerialService findService(String serviceName)
        throws WorkflowException
    {
        SerialService service = null;
        try
        {
            if(serviceContext != null)
            {
                service = serviceContext.findService(serviceName, sessionID);
                if(service != null)
                    return service;
            }
            return null;
        }
        catch(Exception ex)
        {
            throw new WorkflowException(ex);
        }
    }

    public SerialService[] findServices()
        throws WorkflowException
    {
        // Starts as an empty array so that a client without a context gets length 0 rather than
        // null.
        SerialService services[] = new SerialService[0];
        try
        {
            if(serviceContext != null)
                services = serviceContext.findServices(sessionID);
            return services;
        }
        catch(Exception ex)
        {
            throw new WorkflowException(ex);
        }
    }

    /**
     * Unlike the other session calls, this wraps the RemoteException without printing a trace.
     */
    public void disconnect()
        throws WorkflowException
    {
        checkServiceContext();
        try
        {
            serviceContext.disconnect(sessionID);
        }
        catch(RemoteException ex)
        {
            throw new WorkflowException(ex);
        }
    }

    /**
     * Clones the environment like ObjectClientImpl does. The connection is attempted only when a
     * provider URL is present, even if parseServerInfo finds no host in it; in that case
     * localhost:2126 is used.
     */
    private void init(Hashtable refEnv)
        throws WorkflowException, NamingException
    {
        if(refEnv == null)
            refEnv = new Hashtable();
        env = (Hashtable)refEnv.clone();
        String host = "localhost";
        int port = 2126;
        String provider_url = (String)refEnv.get("workflow.client.provider.url");
        if(provider_url != null && provider_url.length() > 0)
        {
            String serverInfo = parseServerInfo(provider_url);
            if(serverInfo != null)
            {
                int colon = serverInfo.indexOf(':');
                if(colon < 0)
                {
                    host = serverInfo;
                } else
                {
                    host = serverInfo.substring(0, colon).trim();
                    try
                    {
                        // A non-numeric port is ignored and 2126 stays in place.
                        port = Integer.parseInt(serverInfo.substring(colon + 1).trim());
                    }
                    catch(Exception exception) { }
                }
            }
            try
            {
                // The stub's authenticate call returns the session ID that every later call passes
                // along.
                serviceContext = getServer(host, port, refEnv);
                String username = (String)env.get("workflow.client.security.principal");
                String password = (String)env.get("workflow.client.security.credentials");
                sessionID = serviceContext.authenticate(username, password);
            }
            catch(Throwable ex)
            {
                // Every failure, including an Error, is logged with host:port, leaves the context
                // null, and is rethrown wrapped in WorkflowException.
                log.warn((new StringBuffer("Failed to get service context ")).append(host).append(":").append(port).toString(), ex);
                serviceContext = null;
                throw new WorkflowException(ex);
            }
        }
    }

    /**
     * Refuse a session call on a client that was built without a provider URL.
     */
    private void checkServiceContext()
        throws WorkflowException
    {
        if(serviceContext == null)
            throw new WorkflowException("No service context: the client was built without a provider URL");
    }

    /**
     * Opens a socket, reads exactly one MarshalledObject from it, unwraps that into the
     * ServiceContext stub, and closes the socket. The socket is used only to fetch the stub.
     */
    static ServiceContext getServer(String host, int port, Hashtable env)
        throws WorkflowException
    {
        String hostKey = (new StringBuffer(host)).append(":").append(port).toString();
        ServiceContext server = null;
        Socket socket = null;
        try
        {
            try
            {
                InetAddress localAddr = null;
                int localPort = 0;
                // Optional local binding. With no address, null lets the socket pick any local
                // interface; with no port, 0 lets the system choose one. A non-numeric port throws
                // NumberFormatException, which the outer catch wraps.
                String localAddrStr = (String)env.get("workflow.client.localaddress");
                String localPortStr = (String)env.get("workflow.client.localport");
                if(localAddrStr != null)
                    localAddr = InetAddress.getByName(localAddrStr);
                if(localPortStr != null)
                    localPort = Integer.parseInt(localPortStr);
                socket = new Socket(host, port, localAddr, localPort);
            }
            catch(IOException e)
            {
                // Connect failures become ServiceUnavailableException naming host:port. The outer
                // catch still wraps this in WorkflowException, so callers see it only as the
                // cause.
                NamingException ex = new ServiceUnavailableException((new StringBuffer("Failed to connect to service context")).append(hostKey).toString());
                ex.setRootCause(e);
                throw ex;
            }
            BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
            ObjectInputStream in = new ObjectInputStream(bis) {

                // The outer stream resolves only MarshalledObject and "[B", the byte array name
                // MarshalledObject keeps its serialized form in. Any other class fails with
                // InvalidClassException.
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    if(!MarshalledObject.class.getName().equals(name) && !"[B".equals(name))
                        throw new InvalidClassException(name, "unexpected class in service context stream");
                    return super.resolveClass(desc);
                }

                // A proxy at the outer level is always refused; proxies are let through only
                // inside the stub read by stub.get().
                protected Class resolveProxyClass(String interfaces[])
                    throws IOException, ClassNotFoundException
                {
                    throw new InvalidClassException("proxy", "unexpected class in service context stream");
                }
            };
            // MarshalledObject.get() reads the stub with this stream's filter: a proxy class is
            // let through, and its interfaces and handler are checked like any other class
            final ObjectInputFilter stubClasses = ObjectInputFilter.Config.createFilter("java.rmi.MarshalledObject;org.cylenor.willow.client.ServiceContext;java.lang.reflect.Proxy;java.rmi.server.RemoteObjectInvocationHandler;java.rmi.server.RemoteObject;!*");
            // Classes other than proxies must match a name in stubClasses; the pattern's trailing
            // !* rejects everything else.
            in.setObjectInputFilter(info -> info.serialClass() != null && Proxy.isProxyClass(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : stubClasses.checkInput(info));
            MarshalledObject stub = (MarshalledObject)in.readObject();
            // A payload that is not a ServiceContext fails here with ClassCastException, which the
            // catch below wraps.
            server = (ServiceContext)stub.get();
            socket.close();
            return server;
        }
        catch(Exception ex)
        {
            // Closes the socket on any failure, ignores errors from close, and wraps the original
            // exception.
            if(socket != null)
                try
                {
                    socket.close();
                }
                catch(IOException ignore) { }
            throw new WorkflowException(ex);
        }
    }

    static String parseServerInfo(String provider_url)
    {
        String serverInfo = null;
        if(provider_url != null && provider_url.length() > 0)
        {
            int schemeLength = 0;
            String schemePrefix = "workflow:";
            if(provider_url.startsWith(schemePrefix))
                schemeLength = schemePrefix.length();
            if(schemeLength > 0)
            {
                serverInfo = provider_url.substring(schemeLength);
                if(serverInfo != null && serverInfo.length() > 0)
                {
                    // A remainder that shrinks to a single slash becomes null, which ends the
                    // loop.
                    for(; serverInfo.charAt(0) == '/'; serverInfo = serverInfo.substring(1))
                        if(serverInfo.length() == 1)
                        {
                            serverInfo = null;
                            break;
                        }

                    if(serverInfo != null && serverInfo.length() > 0)
                    {
                        int pos = serverInfo.indexOf("/");
                        if(pos > 0)
                            serverInfo = serverInfo.substring(0, pos);
                    }
                }
            }
        }
        return serverInfo;
    }

    /**
     * Null when no provider URL was given or when connecting failed in init; checkServiceContext
     * tests this field.
     */
    protected ServiceContext serviceContext;
    /**
     * Copy of the constructor's environment; the credentials are read from it.
     */
    protected Hashtable env;
    /**
     * Session ID returned by authenticate; every remote call after init sends it.
     */
    protected String sessionID;
    private static Log log = LogFactory.getLog(SerialClientImpl.class);
}
