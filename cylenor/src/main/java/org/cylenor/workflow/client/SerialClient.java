/*
 * Declares the operations of a remote client: reading its session id, reading and setting its
 * inactive interval, keeping the session alive, looking up one or all services, and disconnecting,
 * each able to throw WorkflowException.
 */
package org.cylenor.workflow.client;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.serial.model.SerialService;

/**
 * A remote client that reaches the engine through its naming server.
 */
public interface SerialClient {

    public String getSessionID() throws WorkflowException;

    public int getMaxInactiveInterval() throws WorkflowException;

    public void setMaxInactiveInterval(int interval) throws WorkflowException;

    public void keepAlive() throws WorkflowException;

    public SerialService findService(String serviceName) throws WorkflowException;

    public SerialService[] findServices() throws WorkflowException;

    public void disconnect() throws WorkflowException;
}
