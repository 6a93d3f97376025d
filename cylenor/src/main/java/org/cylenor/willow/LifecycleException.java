package org.cylenor.willow;

/**
 * General purpose exception that is thrown to indicate a lifecycle related
 * problem.
 */
public final class LifecycleException extends Exception {

    /**
     * Construct a new LifecycleException with the specified message.
     *
     * @param message Message describing this exception
     */
    public LifecycleException(String message) {
        super(message);
    }

    /**
     * Construct a new LifecycleException with the specified message
     * and underlying cause.
     *
     * @param message Message describing this exception
     * @param throwable Underlying cause
     */
    public LifecycleException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
