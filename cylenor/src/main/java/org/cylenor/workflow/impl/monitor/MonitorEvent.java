package org.cylenor.workflow.impl.monitor;

import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowProcess;
import org.cylenor.workflow.xpdl.WorkflowTransition;

/**
 * The arrival of a completed work at a join over one transition, sent to the
 * monitor of the package, which fills in the result.
 */
public class MonitorEvent {

    private WorkflowService workflowService;

    private WorkflowProcess workflowProcess;

    private WorkflowParticipant operator;

    private UserTransaction userTransaction;

    private WorkflowWork workflowWork;

    private WorkflowTransition workflowTransition;

    private MonitorEventResult result;

    /**
     * Construct an event.
     *
     * @param workflowService The service of the case
     * @param workflowProcess The process of the case
     * @param operator The participant who dispatches
     * @param userTransaction The caller's transaction, which the monitor works in
     * @param workflowWork The completed work
     * @param workflowTransition The transition it arrives over
     */
    public MonitorEvent(WorkflowService workflowService, WorkflowProcess workflowProcess,
            WorkflowParticipant operator, UserTransaction userTransaction,
            WorkflowWork workflowWork, WorkflowTransition workflowTransition) {
        this.workflowService = workflowService;
        this.workflowProcess = workflowProcess;
        this.operator = operator;
        this.userTransaction = userTransaction;
        this.workflowWork = workflowWork;
        this.workflowTransition = workflowTransition;
    }

    public WorkflowService getWorkflowService() {
        return workflowService;
    }

    public WorkflowProcess getWorkflowProcess() {
        return workflowProcess;
    }

    public WorkflowParticipant getOperator() {
        return operator;
    }

    public UserTransaction getUserTransaction() {
        return userTransaction;
    }

    public WorkflowWork getWorkflowWork() {
        return workflowWork;
    }

    public WorkflowTransition getWorkflowTransition() {
        return workflowTransition;
    }

    /**
     * Return the result, or <code>null</code> while the event is not handled.
     */
    public synchronized MonitorEventResult getResult() {
        return result;
    }

    /**
     * Fill in the result and wake the sender.
     *
     * @param result The result
     */
    synchronized void setResult(MonitorEventResult result) {
        this.result = result;
        notifyAll();
    }

    public String toString() {
        return new StringBuffer("MonitorEvent[work=").append(workflowWork.getInfo())
            .append(",transition=").append(workflowTransition.getInfo())
            .append(",result=").append(getResult()).append("]").toString();
    }
}
