package org.cylenor.workflow;

/**
 * The checked exception of the workflow engine and its clients.
 */
public class WorkflowException extends Exception {

    /**
     * Construct a new WorkflowException with the specified message.
     *
     * @param message Message describing this exception
     */
    public WorkflowException(String message) {
        super(message);
    }

    /**
     * Construct a new WorkflowException wrapping the specified cause.
     *
     * @param throwable Underlying cause
     */
    public WorkflowException(Throwable throwable) {
        super(throwable);
    }
}
