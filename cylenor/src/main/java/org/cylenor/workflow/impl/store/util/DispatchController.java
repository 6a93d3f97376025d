package org.cylenor.workflow.impl.store.util;

import java.util.List;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowProcess;
import org.cylenor.workflow.xpdl.WorkflowTransition;

/**
 * Static helpers that hand a work to its performer and carry a completed work
 * on over the outgoing transitions of its activity. All changes are made in the
 * caller's user transaction.
 */
public class DispatchController {

    /**
     * Make a created work NEW. The work of a Route activity is completed and
     * dispatched at once.
     */
    public static boolean execute_dispatchIfNecessary(
        WorkflowService workflowService,
        WorkflowProcess workflowProcess,
        WorkflowParticipant operator,
        SpiCaseDatabase caseDatabase,
        UserTransaction userTransaction,
        WorkflowWork workflowWork)
        throws WorkflowException {

        caseDatabase.updateWorkflowWorkState(
            workflowProcess, operator, userTransaction, workflowWork, WorkflowWork.STATE_NEW);

        WorkflowActivity activity =
            workflowProcess.findWorkflowActivity(workflowWork.getActivityId());

        if (activity.isRoute()) {
            return execute_dispatch(
                workflowService,
                workflowProcess,
                operator,
                caseDatabase,
                userTransaction,
                workflowWork);
        }

        return true;
    }

    /**
     * Complete the work and carry it over every outgoing transition of its
     * activity, all paths in one batch. When the case has no open work left,
     * the case is completed.
     */
    public static boolean execute_dispatch(
        WorkflowService workflowService,
        WorkflowProcess workflowProcess,
        WorkflowParticipant operator,
        SpiCaseDatabase caseDatabase,
        UserTransaction userTransaction,
        WorkflowWork workflowWork)
        throws WorkflowException {

        caseDatabase.updateWorkflowWorkState(
            workflowProcess, operator, userTransaction, workflowWork,
            WorkflowWork.STATE_COMPLETED);

        WorkflowCase workflowCase = workflowWork.getWorkflowCase();
        WorkflowActivity activity =
            workflowProcess.findWorkflowActivity(workflowWork.getActivityId());

        String pathDispBatch =
            caseDatabase.getCaseIdGenerator().genWorkflowPathBatch(
                workflowProcess.getWorkflowPackage().getUUID(),
                workflowProcess.getUUID(),
                activity.getUUID(),
                workflowCase.getUUID());

        WorkflowTransition[] transitions =
            workflowProcess.findOutgoingTransitions(activity);

        for (int i = 0; i < transitions.length; i++) {
            JoinActivityController.dispatch_join(
                workflowService,
                workflowProcess,
                operator,
                caseDatabase,
                userTransaction,
                workflowWork,
                transitions[i],
                pathDispBatch);
        }

        List openWorks =
            caseDatabase.findWorkflowWorks(
                workflowProcess,
                operator,
                userTransaction,
                workflowCase,
                null,
                WorkflowWork.OPEN_STATES);

        if (openWorks.isEmpty()) {
            caseDatabase.updateWorkflowCaseState(
                workflowProcess, operator, userTransaction, workflowCase,
                WorkflowCase.STATE_COMPLETED);
        }

        return true;
    }
}
