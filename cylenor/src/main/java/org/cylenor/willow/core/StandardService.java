package org.cylenor.willow.core;

import org.cylenor.willow.Engine;
import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.NamingServer;
import org.cylenor.willow.Service;
import org.cylenor.willow.util.LifecycleSupport;

/**
 * Standard implementation of a Service: an Engine and the naming server
 * that lets remote clients reach its contexts.
 */
public class StandardService implements Service, Lifecycle {

    protected Engine engine = null;

    protected NamingServer namingServer = null;

    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);

    /**
     * Has this service been started?
     */
    protected boolean started = false;

    public Engine getEngine() {
        return (this.engine);
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public NamingServer getNamingServer() {
        return (this.namingServer);
    }

    public void setNamingServer(NamingServer namingServer) {
        this.namingServer = namingServer;
    }

    // ------------------------------------------------------ Lifecycle Methods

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
     * Start the engine, then the naming server.
     *
     * @exception LifecycleException if one of them cannot be started
     */
    public synchronized void start() throws LifecycleException {
        if (started)
            return;
        started = true;
        if (engine instanceof Lifecycle)
            ((Lifecycle) engine).start();
        if (namingServer instanceof Lifecycle)
            ((Lifecycle) namingServer).start();
        lifecycle.fireLifecycleEvent(START_EVENT, null);
    }

    /**
     * Stop the naming server, then the engine.
     *
     * @exception LifecycleException if one of them cannot be stopped
     */
    public synchronized void stop() throws LifecycleException {
        if (!started)
            return;
        lifecycle.fireLifecycleEvent(STOP_EVENT, null);
        started = false;
        if (namingServer instanceof Lifecycle)
            ((Lifecycle) namingServer).stop();
        if (engine instanceof Lifecycle)
            ((Lifecycle) engine).stop();
    }
}
