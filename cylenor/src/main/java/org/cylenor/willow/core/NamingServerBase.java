package org.cylenor.willow.core;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.willow.Engine;
import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.Logger;
import org.cylenor.willow.NamingServer;
import org.cylenor.willow.Service;
import org.cylenor.willow.util.LifecycleSupport;
import org.cylenor.willow.util.StringManager;
import org.cylenor.workflow.runtime.WorkflowService;

public abstract class NamingServerBase implements NamingServer, Lifecycle, Serializable {
    /**
     * The commons-logging instance for this class
     */
    protected static Log log = LogFactory.getLog(NamingServerBase.class);

    /**
     * The string manager for this package.
     */
    protected static StringManager sm = StringManager.getManager("org.cylenor.willow.core");

    // ----------------------------------------------------- Instance Variables

    /**
     * The child workflowService configured for this NamingServer.
     */
    protected HashMap children = new HashMap();

    // ------------------------------------------------------------- Properties

    /**
     * The NamingServer configuration properties.
     */
    protected HashMap properties = new HashMap();

    /**
     * The maximum number of TCP connections that will be queued up
     * if the server runs out of socket handles.
     * <p>
     * Defaults to 10.
     */
    protected int acceptCount = 10;
    /**
     * The IP address on which to bind.
     */
    protected String address = null;

    /**
     * Debugging detail level for this component.
     */
    protected int debug = 0;
    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);
    /**
     * The amount of time to wait on close for any unsent data
     * to be sent.
     * <p>
     * Defaults to -1.
     */
    protected int connectionLinger = -1;

    /**
     * The amount of time to wait for a connection to be closed
     * before issuing a close.
     * <p>
     * Defaults to 60000.
     */
    protected int connectionTimeout = 60000;
    /**
     * The amount of time a server socket will wait for a connection
     * to be established before issuing a close.
     * <p>
     * Defaults to 0.
     */
    protected int serverSocketTimeout = 0;
    /**
     * The port number on which we listen to requests from our containing.
     */
    protected int port = 0;
    /**
     * Should we disable the Nagle algorithm on the connection socket?
     * <p>
     * Default = true
     */
    protected boolean tcpNoDelay = true;
    /**
     * The Service that owns this NamingServer.
     */
    protected Service service = null;

    /**
     * The Engine that owns this NamingServer.
     */
    protected Engine engine = null;

    /**
     * Should we attempt to resolve client IP addresses via DNS?
     */
    protected boolean enableLookups = false;
    // ------------------------------------------------------------- Properties

    /**
     * Return the named property of this NamingServer.
     *
     * @param name Property name to retrieve
     *
     */
    public Object getProperty(String name) {

        return (properties.get(name));

    }

    /**
     * Set the named property of this NamingServer.  Any existing
     * property by the same name will be replaced.
     *
     * @param name Property name to set
     * @param value property value to associate with this name
     */
    public void setProperty(String name, Object value) {
        // Replace any previous value with the specified one
        properties.put(name, value);

    }

    /**
     * Remove the named property from this NamingServer.
     *
     * @param name Property name to remove
     */
    public void removeProperty(String name) {

        properties.remove(name);

    }

    /**
     * Return the Service that owns this NamingServer.
     */
    public Service getService() {

        return (this.service);

    }

    /**
     * Set the Service that owns this NamingServer.
     *
     * @param service The new service
     */
    public void setService(Service service) {

        this.service = service;
        setProperty("service", service);

    }
    /**
     * Return the connection linger setting for this component.
     */
    public int getConnectionLinger() {

        return (connectionLinger);

    }

    /**
     * Set the connection linger setting for this component.
     *
     * @param connectionLinger The new connection linger
     */
    public void setConnectionLinger(int connectionLinger) {

        this.connectionLinger = connectionLinger;
        setProperty("soLinger", String.valueOf(connectionLinger));

    }

    /**
     * Return the connection timeout setting for this component.
     */
    public int getConnectionTimeout() {

        return (connectionTimeout);

    }

    /**
     * Set the connection timeout setting for this component.
     *
     * @param connectionTimeout The new connection timeout
     */
    public void setConnectionTimeout(int connectionTimeout) {

        this.connectionTimeout = connectionTimeout;
        setProperty("soTimeout", String.valueOf(connectionTimeout));

    }

    /**
     * Return the ServerSocket timeout setting for this component.
     */
    public int getServerSocketTimeout() {
        return (serverSocketTimeout);

    }

    /**
     * Set the ServerSocket timeout setting for this component.
     *
     * @param serverSocketTimeout The new server socket timeout
     */
    public void setServerSocketTimeout(int serverSocketTimeout) {
        this.serverSocketTimeout = serverSocketTimeout;
        setProperty("serverSoTimeout", String.valueOf(serverSocketTimeout));
    }

    /**
     * Return the maximum number of pending connections.
     */
    public int getAcceptCount() {

        return (acceptCount);

    }

    /**
     * Set the maximum number of pending connections.
     *
     * @param count The new accept count
     */
    public void setAcceptCount(int count) {

        acceptCount = count;
        setProperty("backlog", String.valueOf(count));

    }

    /**
     * Return the IP address on which this component will bind.
     */
    public String getAddress() {

        return (this.address);

    }

    /**
     * Set the IP address on which this component will bind.
     *
     */
    public void setAddress(String address) {

        this.address = address;
        setProperty("address", address);

    }

    protected String name = null;

    /**
     * Return the descriptive name of this NamingServer.
     */
    public String getName() {

        return (this.name);

    }

    /**
     * Set the descriptive name of this NamingServer instance. 
     *
     * @param name the descriptive name of this NamingServer
     */
    public void setName(String name) {

        this.name = name;
        setProperty("name", name);

    }

    /**
     * Return the engine with which this component is associated.
     */
    public Engine getEngine() {

        return (engine);

    }

    /**
     * Set the engine with which this component is associated.
     *
     * @param engine The engine instance
     */
    public void setEngine(Engine engine) {

        this.engine = engine;

    }

    public int getDebug() {

        return debug;

    }

    public void setDebug(int v) {

        this.debug = v;

    }

    /**
     * Should we attempt to resolve IP addresses to hostnames?
     */
    public boolean getEnableLookups() {

        return (enableLookups);

    }

    /**
     * Set the value of the enableLookups flag.
     *
     * @param enableLookups The new enableLookups flag value
     */
    public void setEnableLookups(boolean enableLookups) {

        this.enableLookups = enableLookups;
        setProperty("enableLookups", String.valueOf(enableLookups));

    }

    // Return the port number we listen to.
    public int getPort() {

        return (this.port);

    }
    //Set the port number we listen to
    public void setPort(int port) {

        this.port = port;
        setProperty("port", String.valueOf(port));

    }

    // Return the tcpNoDelay flag.
    public boolean getTcpNoDelay() {

        return (this.tcpNoDelay);

    }

    /**
     * Set the tcpNoDelay flag.
     *
     * @param tcpNoDelay The new flag value
     */
    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
        setProperty("tcpNoDelay", String.valueOf(tcpNoDelay));
    }
    /* *****************Children operate*************************/

    public void addWorkflowService(WorkflowService child) {

        log.debug("Add WorkflowService " + child + " " + this);
        synchronized (children) {
            if (children.get(child.getName()) != null) {
                throw new IllegalArgumentException("addWorkflowService:  WorkflowService name '" + child.getName()
                        + "' is not unique");
            }
            children.put(child.getName(), child);
        }

    }

    /**
     * Return the WorkflowService component with the specified name.
     * 
     * @param name The WorkflowService component name
     */
    public WorkflowService findWorkflowService(String name) {

        if (name == null) {
            return (null);
        }
        synchronized (children) {
            return (WorkflowService) children.get(name);
        }

    }

    /**
     * Return the workflowService components associated with this NamingServer.
     */
    public WorkflowService[] findWorkflowServices() {

        synchronized (children) {
            WorkflowService results[] = new WorkflowService[children.size()];
            return ((WorkflowService[]) children.values().toArray(results));
        }

    }

    /**
     * Remove a  WorkflowService container.
     *
     * @param child WorkflowService component to be removed
     */
    public void removeWorkflowService(WorkflowService child) {

        synchronized (children) {
            if (children.get(child.getName()) == null) {
                return;
            }
            children.remove(child.getName());
        }

    }

    /* *****************Children operate end*********************/

    // -------------------------------------------------------- Public Methods

    public void addLifecycleListener(LifecycleListener listener) {

        lifecycle.addLifecycleListener(listener);

    }

    public LifecycleListener[] findLifecycleListeners() {

        return lifecycle.findLifecycleListeners();

    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycle.removeLifecycleListener(listener);
    }

    /**
     * The initialized flag.
     */
    protected boolean initialized = false;

    /**
     * The started flag.
     */
    protected boolean started = false;

    /**
     * Prepare to accept new client requests.
     * Perform set-up work prior to "start()"
     *
     * @exception LifecycleException if this component detects a fatal error
     *  that prevents it from accepting client requests
     */
    public synchronized void initialize() throws LifecycleException {
        if (initialized) {
            log.info(sm.getString("providerBase.alreadyInitialized", logName()));
            return;
        }
        this.initialized = true;
    }

    /**
     * Begin accepting requests from clients.
     *
     * @exception LifecycleException if this component detects a fatal error
     *  that prevents this server from being used
     */
    public synchronized void start() throws LifecycleException {
        if (started) {
            log.info(sm.getString("providerBase.alreadyStarted", logName()));
            return;
        }
        this.started = true;

    }

    /**
     * Stop accepting requests from clients.
     *
     * @exception LifecycleException if this component detects a fatal error
     *  that prevents this server from being used
     */
    public synchronized void stop() throws LifecycleException {
        if (!started) {
            log.info(sm.getString("providerBase.notStarted", logName()));
            return;
        }
        started = false;
    }

    protected String logName() {

        String className = this.getClass().getName();
        int period = className.lastIndexOf(".");
        if (period >= 0)
            className = className.substring(period + 1);
        return (className);

    }
    /**
     * Log the specified message to our current engine log and/or
     * system error.
     *
     * @param message Message to be logged
     */
    protected void log(String message) {
        Logger logger = (engine != null) ? engine.getLogger() : null;
        if (logger != null)
            logger.log(logName() + ": " + message);
        else
            log.info(message);

    }

    /**
     * Log the specified message and associated exception to our current
     * engine log and/or system error.
     *
     * @param message Message to be logged
     * @param throwable Exception to be reported
     */
    protected void log(String message, Throwable throwable) {

        Logger logger = (engine != null) ? engine.getLogger() : null;
        if (logger != null)
            logger.log(logName() + ": " + message, throwable);
        else
            log.error(message, throwable);


    }

}
