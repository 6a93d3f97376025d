/*
 * Declares the operations of a local client: getting its workflow session, looking up one service
 * by name or all services, and disconnecting, each able to throw WorkflowException.
 */
package org.cylenor.workflow.client;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.object.model.ObjectService;
import org.cylenor.workflow.runtime.WorkflowSession;

/**
 * A client in the same JVM as the engine.
 */
public interface ObjectClient {

    public WorkflowSession getSession() throws WorkflowException;

    public ObjectService findService(String serviceName) throws WorkflowException;

    public ObjectService[] findServices() throws WorkflowException;

    public void disconnect() throws WorkflowException;
}
