package org.cylenor.willow.core;

import java.util.ArrayList;

import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.Server;
import org.cylenor.willow.Service;
import org.cylenor.willow.util.LifecycleSupport;

/**
 * Standard implementation of a Server: a set of Services started and
 * stopped together.
 */
public class StandardServer implements Server, Lifecycle {

    /**
     * The services of this server.
     */
    protected ArrayList services = new ArrayList();

    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);

    /**
     * Has this server been started?
     */
    protected boolean started = false;

    /**
     * Add a service to this server.
     *
     * @param service The service
     */
    public void addService(Service service) {
        synchronized (services) {
            services.add(service);
        }
    }

    public Service[] findServices() {
        synchronized (services) {
            return (Service[]) services.toArray(new Service[services.size()]);
        }
    }

    /**
     * Wait until this server is stopped.
     */
    public synchronized void await() {
        while (started) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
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
     * Start all services.
     *
     * @exception LifecycleException if one of them cannot be started
     */
    public synchronized void start() throws LifecycleException {
        if (started)
            return;
        started = true;
        Service all[] = findServices();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Lifecycle)
                ((Lifecycle) all[i]).start();
        }
        lifecycle.fireLifecycleEvent(START_EVENT, null);
    }

    /**
     * Stop all services and wake up the threads waiting in await.
     *
     * @exception LifecycleException if one of them cannot be stopped
     */
    public synchronized void stop() throws LifecycleException {
        if (!started)
            return;
        lifecycle.fireLifecycleEvent(STOP_EVENT, null);
        started = false;
        notifyAll();
        Service all[] = findServices();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof Lifecycle)
                ((Lifecycle) all[i]).stop();
        }
    }
}
