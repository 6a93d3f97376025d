package org.cylenor.willow;

/**
 * Common interface for component life cycle methods.
 */
public interface Lifecycle {

    /**
     * The LifecycleEvent type for the "component start" event.
     */
    public static final String START_EVENT = "start";

    /**
     * The LifecycleEvent type for the "component stop" event.
     */
    public static final String STOP_EVENT = "stop";

    /**
     * Add a LifecycleEvent listener to this component.
     *
     * @param listener The listener to add
     */
    public void addLifecycleListener(LifecycleListener listener);

    /**
     * Get the lifecycle listeners associated with this lifecycle.
     */
    public LifecycleListener[] findLifecycleListeners();

    /**
     * Remove a LifecycleEvent listener from this component.
     *
     * @param listener The listener to remove
     */
    public void removeLifecycleListener(LifecycleListener listener);

    /**
     * Prepare for the beginning of active use of this component.
     *
     * @exception LifecycleException if this component detects a fatal error
     */
    public void start() throws LifecycleException;

    /**
     * Gracefully terminate the active use of this component.
     *
     * @exception LifecycleException if this component detects a fatal error
     */
    public void stop() throws LifecycleException;
}
