package org.cylenor.willow.core;

import java.util.LinkedHashMap;

import org.cylenor.willow.Context;
import org.cylenor.willow.Engine;
import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.Logger;
import org.cylenor.willow.session.SessionManager;
import org.cylenor.willow.util.LifecycleSupport;
import org.cylenor.workflow.store.RealmDatabase;

/**
 * Standard implementation of an Engine: its contexts, its realm, its
 * session manager and its logger.
 */
public class StandardEngine implements Engine, Lifecycle {

    protected String name = null;

    protected Logger logger = null;

    protected RealmDatabase realmDatabase = null;

    protected SessionManager sessionManager = null;

    /**
     * The child contexts, by name, in the order they were added.
     */
    protected LinkedHashMap children = new LinkedHashMap();

    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);

    /**
     * Has this engine been started?
     */
    protected boolean started = false;

    // ------------------------------------------------------------- Properties

    public String getName() {
        return (this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Logger getLogger() {
        return (this.logger);
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public RealmDatabase getRealmDatabase() {
        return (this.realmDatabase);
    }

    public void setRealmDatabase(RealmDatabase realmDatabase) {
        this.realmDatabase = realmDatabase;
    }

    public SessionManager getSessionManager() {
        return (this.sessionManager);
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Add a context to this engine.
     *
     * @param child The context
     */
    public void addChild(StandardContext child) {
        child.setEngine(this);
        synchronized (children) {
            children.put(child.getName(), child);
        }
    }

    public Context findChild(String name) {
        synchronized (children) {
            return (Context) children.get(name);
        }
    }

    public Context[] findChildren() {
        synchronized (children) {
            return (Context[]) children.values().toArray(new Context[children.size()]);
        }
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
     * Start the realm, then the contexts.
     *
     * @exception LifecycleException if one of them cannot be started
     */
    public synchronized void start() throws LifecycleException {
        if (started)
            return;
        started = true;
        if (realmDatabase instanceof Lifecycle)
            ((Lifecycle) realmDatabase).start();
        Context contexts[] = findChildren();
        for (int i = 0; i < contexts.length; i++)
            ((Lifecycle) contexts[i]).start();
        lifecycle.fireLifecycleEvent(START_EVENT, null);
    }

    /**
     * Stop the contexts, then the realm.
     *
     * @exception LifecycleException if one of them cannot be stopped
     */
    public synchronized void stop() throws LifecycleException {
        if (!started)
            return;
        lifecycle.fireLifecycleEvent(STOP_EVENT, null);
        started = false;
        Context contexts[] = findChildren();
        for (int i = 0; i < contexts.length; i++)
            ((Lifecycle) contexts[i]).stop();
        if (realmDatabase instanceof Lifecycle)
            ((Lifecycle) realmDatabase).stop();
    }
}
