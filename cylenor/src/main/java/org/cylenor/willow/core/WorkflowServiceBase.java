package org.cylenor.willow.core;

import java.util.HashMap;
import java.util.Iterator;

import org.cylenor.workflow.impl.monitor.EventMonitorThread;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.store.UserDatabase;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.cylenor.workflow.xpdl.WorkflowPackage;

/**
 * The WorkflowService half of a context: its name, its packages, its user
 * and case databases and the event monitors of its packages.
 */
public abstract class WorkflowServiceBase implements WorkflowService {

    /**
     * The name of this service.
     */
    protected String name = null;

    /**
     * The packages of this service, by id.
     */
    protected HashMap packages = new HashMap();

    /**
     * The user database of this service.
     */
    protected SpiUserDatabase userDatabase = null;

    /**
     * The case database of this service.
     */
    protected SpiCaseDatabase caseDatabase = null;

    /**
     * The started event monitors, by package id.
     */
    protected HashMap monitors = new HashMap();

    public String getName() {
        return (this.name);
    }

    /**
     * Set the name of this service.
     *
     * @param name The new name
     */
    public void setName(String name) {
        this.name = name;
    }

    public UserDatabase getUserDatabase() {
        return (this.userDatabase);
    }

    public SpiCaseDatabase getCaseDatabase() {
        return (this.caseDatabase);
    }

    public WorkflowPackage findPackage(String packageId) {
        synchronized (packages) {
            return (WorkflowPackage) packages.get(packageId);
        }
    }

    /**
     * Add a package to this service.
     *
     * @param workflowPackage The package
     */
    protected void addPackage(WorkflowPackage workflowPackage) {
        synchronized (packages) {
            packages.put(workflowPackage.getUUID(), workflowPackage);
        }
    }

    /**
     * Return the event monitor of the specified package, creating and
     * starting it on first use.
     *
     * @param workflowPackage The package
     */
    public EventMonitorThread getEventMonitorThread(WorkflowPackage workflowPackage) {
        synchronized (monitors) {
            EventMonitorThread monitor = (EventMonitorThread) monitors.get(workflowPackage.getUUID());
            if (monitor == null) {
                monitor = new EventMonitorThread(workflowPackage);
                monitor.start();
                monitors.put(workflowPackage.getUUID(), monitor);
            }
            return (monitor);
        }
    }

    /**
     * Shut down all event monitors of this service.
     */
    protected void shutdownEventMonitorThreads() {
        synchronized (monitors) {
            Iterator iter = monitors.values().iterator();
            while (iter.hasNext())
                ((EventMonitorThread) iter.next()).shutdown();
            monitors.clear();
        }
    }
}
