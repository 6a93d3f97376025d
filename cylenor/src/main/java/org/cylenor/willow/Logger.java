package org.cylenor.willow;

/**
 * A Logger is a generic interface for the message and exception logging
 * methods of the components of the container.
 */
public interface Logger {

    /**
     * Write the specified message to the log.
     *
     * @param message A String specifying the message to be logged
     */
    public void log(String message);

    /**
     * Write the specified message and exception to the log.
     *
     * @param message A String specifying the message to be logged
     * @param throwable The exception to be logged
     */
    public void log(String message, Throwable throwable);
}
