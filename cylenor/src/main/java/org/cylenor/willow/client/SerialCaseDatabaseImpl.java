package org.cylenor.willow.client;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.serial.model.SerialCase;
import org.cylenor.workflow.client.serial.model.SerialCaseDatabase;
import org.cylenor.workflow.client.serial.model.SerialParticipant;
import org.cylenor.workflow.client.serial.model.SerialProcess;
import org.cylenor.workflow.client.serial.model.SerialWork;
import org.cylenor.workflow.impl.store.util.DispatchController;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.PrimaryKey;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowPackage;
import org.cylenor.workflow.xpdl.WorkflowProcess;

/**
 * The case database of a WorkflowService for remote clients. Each call runs in
 * one UserTransaction on the service's case database: it is committed, or rolled
 * back when the call fails.
 */
public class SerialCaseDatabaseImpl extends UnicastRemoteObject implements SerialCaseDatabase {

    /**
     * The path type of a revert, as opposed to SpiCaseDatabase.PATH_DISPATCH for a dispatch.
     */
    private static final int PATH_REVERT = 503;

    /**
     * The service whose cases this database holds.
     */
    private WorkflowService service;

    /**
     * Construct and export the case database of the specified service.
     *
     * @param service The service
     * @exception RemoteException if the object can not be exported
     */
    public SerialCaseDatabaseImpl(WorkflowService service) throws RemoteException {
        super();
        this.service = service;
    }

    public String createLiveCase(String userId, SerialProcess process, SerialParticipant participant,
            Date expired, String description) throws WorkflowException {
        return createLiveCase(userId, process, participant, expired, description, null, null);
    }

    public String createLiveCase(String userId, SerialProcess process, SerialParticipant participant,
            Date expired, String description, String caseName) throws WorkflowException {
        return createLiveCase(userId, process, participant, expired, description, caseName, null);
    }

    public String createLiveCase(String userId, SerialProcess process,
            final SerialParticipant participant, final Date expired, final String description,
            final String caseName, final String postpone) throws WorkflowException {
        return (String) new Call() {
            protected Object run() throws WorkflowException {
                String caseId = caseDb.createWorkflowCase(workflowProcess, operator, ut,
                        participant.getUUID(), caseName, description, expired, postpone);
                WorkflowCase workflowCase = caseDb.findWorkflowCase(workflowProcess, operator, ut, caseId);
                String workId = caseDb.createWorkflowWork(workflowProcess, operator, ut, workflowCase,
                        workflowProcess.getStartActivity(), null, new Date());
                WorkflowWork work = caseDb.findWorkflowWork(workflowProcess, operator, ut, workflowCase, workId);
                DispatchController.execute_dispatchIfNecessary(service, workflowProcess, operator, caseDb,
                        ut, work);
                return caseId;
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    public SerialCase findLiveCase(String userId, SerialProcess process, final String caseId)
            throws WorkflowException {
        return (SerialCase) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowCase workflowCase = caseDb.findWorkflowCase(workflowProcess, operator, ut, caseId);
                return workflowCase == null ? null : new SerialCase(workflowCase);
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    public SerialCase findLiveCase(String userId, SerialProcess process, PrimaryKey key)
            throws WorkflowException {
        return findLiveCase(userId, process, key.getValue());
    }

    public List getLiveCaseList(String userId, SerialProcess process,
            final SerialParticipant participant) throws WorkflowException {
        return (List) new Call() {
            protected Object run() throws WorkflowException {
                List cases = caseDb.findLiveWorkflowCases(workflowProcess, operator, ut, participant.getUUID());
                ArrayList results = new ArrayList();
                for (int i = 0; i < cases.size(); i++)
                    results.add(new SerialCase((WorkflowCase) cases.get(i)));
                return results;
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    public List getLiveWorkList(String userId, SerialProcess process, SerialCase serialCase,
            SerialParticipant participant, int pageNumber) throws WorkflowException {
        return findLiveWorks(userId, process, serialCase, participant, pageNumber);
    }

    public List getLiveWorkList(String userId, SerialProcess process, SerialParticipant participant,
            int pageNumber) throws WorkflowException {
        return findLiveWorks(userId, process, null, participant, pageNumber);
    }

    public SerialWork findLiveWork(String userId, SerialProcess process, final SerialCase serialCase,
            final String workId) throws WorkflowException {
        return (SerialWork) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowCase workflowCase =
                    caseDb.findWorkflowCase(workflowProcess, operator, ut, serialCase.getUUID());
                WorkflowWork work = workflowCase == null ? null
                    : caseDb.findWorkflowWork(workflowProcess, operator, ut, workflowCase, workId);
                return work == null ? null : new SerialWork(work);
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    /**
     * Accept a NEW work of this performer.
     *
     * @return <code>false</code> if the work is not a NEW work of a LIVE case for this performer
     */
    public boolean accept(String participantId, final SerialWork work) throws WorkflowException {
        return ((Boolean) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowWork workflowWork = findOwnWork(work);
                if (workflowWork == null || !WorkflowWork.STATE_NEW.equals(workflowWork.getState()))
                    return Boolean.FALSE;
                caseDb.updateWorkflowWorkState(workflowProcess, operator, ut, workflowWork,
                        WorkflowWork.STATE_ACCEPTED);
                return Boolean.TRUE;
            }
        }.execute(participantId, work.getPackageId(), work.getProcessId())).booleanValue();
    }

    /**
     * Complete an ACCEPTED work of this performer and dispatch it to the next activities.
     *
     * @return <code>false</code> if the work is not an ACCEPTED work of a LIVE case for this
     *  performer, else what the dispatch returns
     */
    public boolean dispatch(String participantId, final SerialWork work) throws WorkflowException {
        return ((Boolean) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowWork workflowWork = findOwnWork(work);
                if (workflowWork == null || !WorkflowWork.STATE_ACCEPTED.equals(workflowWork.getState()))
                    return Boolean.FALSE;
                return Boolean.valueOf(DispatchController.execute_dispatch(service, workflowProcess,
                        operator, caseDb, ut, workflowWork));
            }
        }.execute(participantId, work.getPackageId(), work.getProcessId())).booleanValue();
    }

    /**
     * Send an open work of this performer back to the work it came from: the work is
     * REVERTED and a NEW work of the earlier work's activity goes to the earlier performer.
     *
     * @return <code>false</code> if the work is not an open work of a LIVE case for this
     *  performer, or no work leads to it
     */
    public boolean revert(String participantId, final SerialWork work) throws WorkflowException {
        return ((Boolean) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowWork workflowWork = findOwnWork(work);
                if (workflowWork == null
                        || !Arrays.asList(WorkflowWork.OPEN_STATES).contains(workflowWork.getState()))
                    return Boolean.FALSE;
                WorkflowWork previous =
                    caseDb.findPreviousWorkflowWork(workflowProcess, operator, ut, workflowWork);
                if (previous == null)
                    return Boolean.FALSE;
                WorkflowCase workflowCase = workflowWork.getWorkflowCase();
                caseDb.updateWorkflowWorkState(workflowProcess, operator, ut, workflowWork,
                        WorkflowWork.STATE_REVERTED);
                WorkflowActivity activity = workflowProcess.findWorkflowActivity(previous.getActivityId());
                String workId = caseDb.createWorkflowWork(workflowProcess, operator, ut, workflowCase,
                        activity, previous.getPerformer(), new Date());
                WorkflowWork newWork =
                    caseDb.findWorkflowWork(workflowProcess, operator, ut, workflowCase, workId);
                caseDb.updateWorkflowWorkState(workflowProcess, operator, ut, newWork,
                        WorkflowWork.STATE_NEW);
                String batch = caseDb.getCaseIdGenerator().genWorkflowPathBatch(
                        workflowProcess.getWorkflowPackage().getUUID(), workflowProcess.getUUID(),
                        workflowWork.getActivityId(), workflowCase.getUUID());
                caseDb.createWorkflowPath(workflowProcess, operator, ut, workflowCase, workflowWork,
                        newWork, batch, PATH_REVERT);
                return Boolean.TRUE;
            }
        }.execute(participantId, work.getPackageId(), work.getProcessId())).booleanValue();
    }

    /**
     * Take back a COMPLETED work of this performer while the works its last dispatch led to
     * are all still NEW: those become FETCHED and the work is ACCEPTED again.
     *
     * @return <code>false</code> if the work is not a COMPLETED work of a LIVE case for this
     *  performer, or a work it led to is no longer NEW
     */
    public boolean fetch(String participantId, final SerialWork work) throws WorkflowException {
        return ((Boolean) new Call() {
            protected Object run() throws WorkflowException {
                WorkflowWork workflowWork = findOwnWork(work);
                if (workflowWork == null || !WorkflowWork.STATE_COMPLETED.equals(workflowWork.getState()))
                    return Boolean.FALSE;
                List nextWorks = caseDb.findNextWorkflowWorks(workflowProcess, operator, ut, workflowWork);
                if (nextWorks.isEmpty())
                    return Boolean.FALSE;
                for (int i = 0; i < nextWorks.size(); i++) {
                    if (!WorkflowWork.STATE_NEW.equals(((WorkflowWork) nextWorks.get(i)).getState()))
                        return Boolean.FALSE;
                }
                for (int i = 0; i < nextWorks.size(); i++)
                    caseDb.updateWorkflowWorkState(workflowProcess, operator, ut,
                            (WorkflowWork) nextWorks.get(i), WorkflowWork.STATE_FETCHED);
                caseDb.updateWorkflowWorkState(workflowProcess, operator, ut, workflowWork,
                        WorkflowWork.STATE_ACCEPTED);
                return Boolean.TRUE;
            }
        }.execute(participantId, work.getPackageId(), work.getProcessId())).booleanValue();
    }

    public void suspendLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws WorkflowException {
        changeCaseState(userId, process, serialCase, new String[] {WorkflowCase.STATE_LIVE},
                WorkflowCase.STATE_SUSPENDED);
    }

    public void resumeLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws WorkflowException {
        changeCaseState(userId, process, serialCase, new String[] {WorkflowCase.STATE_SUSPENDED},
                WorkflowCase.STATE_LIVE);
    }

    /**
     * Cancel a live case and its open works.
     */
    public void cancelLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws WorkflowException {
        changeCaseState(userId, process, serialCase,
                new String[] {WorkflowCase.STATE_LIVE, WorkflowCase.STATE_SUSPENDED},
                WorkflowCase.STATE_CANCELLED);
    }

    /**
     * Delete a case with its works, paths and dispatch rows.
     */
    public void deleteLiveCase(String userId, SerialProcess process, SerialCase serialCase)
            throws WorkflowException {
        changeCaseState(userId, process, serialCase, null, null);
    }

    /**
     * Return the participant of the service's user database with the specified id.
     *
     * @param userId Id of the participant
     * @exception WorkflowException if the service has no such participant
     */
    private WorkflowParticipant findOperator(String userId) throws WorkflowException {
        WorkflowParticipant operator = service.getUserDatabase().findParticipant(userId);
        if (operator == null)
            throw new WorkflowException("Unknown participant " + userId);
        return operator;
    }

    /**
     * Return the process of the service with the specified package and process ids.
     *
     * @exception WorkflowException if the service has no such process
     */
    private WorkflowProcess findProcess(String packageId, String processId) throws WorkflowException {
        WorkflowPackage workflowPackage = service.findPackage(packageId);
        WorkflowProcess workflowProcess =
            workflowPackage == null ? null : workflowPackage.findWorkflowProcess(processId);
        if (workflowProcess == null)
            throw new WorkflowException(new StringBuffer("Unknown process ").append(packageId)
                    .append("/").append(processId).toString());
        return workflowProcess;
    }

    /**
     * Return one page of the participant's NEW and ACCEPTED works in LIVE cases.
     *
     * @param serialCase Only the works of this case, or <code>null</code> for all
     */
    private List findLiveWorks(String userId, SerialProcess process, final SerialCase serialCase,
            final SerialParticipant participant, final int pageNumber) throws WorkflowException {
        return (List) new Call() {
            protected Object run() throws WorkflowException {
                ArrayList results = new ArrayList();
                WorkflowCase workflowCase = null;
                if (serialCase != null) {
                    workflowCase = caseDb.findWorkflowCase(workflowProcess, operator, ut, serialCase.getUUID());
                    if (workflowCase == null)
                        return results;
                }
                List works = caseDb.findLiveWorkflowWorks(workflowProcess, operator, ut, workflowCase,
                        participant.getUUID(), pageNumber);
                for (int i = 0; i < works.size(); i++)
                    results.add(new SerialWork((WorkflowWork) works.get(i)));
                return results;
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    /**
     * Move a case from one of the expected states to another, or delete it.
     *
     * @param states The states the case may be in, or <code>null</code> for any
     * @param state The new state, or <code>null</code> to delete the case. A CANCELLED case
     *  cancels its open works too
     * @exception WorkflowException if the case is not found or in another state
     */
    private void changeCaseState(String userId, SerialProcess process, final SerialCase serialCase,
            final String[] states, final String state) throws WorkflowException {
        new Call() {
            protected Object run() throws WorkflowException {
                WorkflowCase workflowCase =
                    caseDb.findWorkflowCase(workflowProcess, operator, ut, serialCase.getUUID());
                if (workflowCase == null)
                    throw new WorkflowException("Unknown case " + serialCase.getUUID());
                boolean expected = states == null;
                for (int i = 0; !expected && i < states.length; i++) {
                    if (states[i].equals(workflowCase.getState()))
                        expected = true;
                }
                if (!expected)
                    throw new WorkflowException(new StringBuffer("Case ").append(workflowCase.getUUID())
                            .append(" is ").append(workflowCase.getState()).toString());
                if (state == null) {
                    caseDb.deleteWorkflowCase(workflowProcess, operator, ut, workflowCase);
                    return null;
                }
                if (WorkflowCase.STATE_CANCELLED.equals(state)) {
                    List works = caseDb.findWorkflowWorks(workflowProcess, operator, ut, workflowCase,
                            null, WorkflowWork.OPEN_STATES);
                    for (int i = 0; i < works.size(); i++)
                        caseDb.updateWorkflowWorkState(workflowProcess, operator, ut,
                                (WorkflowWork) works.get(i), WorkflowWork.STATE_CANCELLED);
                }
                caseDb.updateWorkflowCaseState(workflowProcess, operator, ut, workflowCase, state);
                return null;
            }
        }.execute(userId, process.getPackageId(), process.getUUID());
    }

    /**
     * One call on the case database, in a UserTransaction of its own: committed when
     * the call returns, rolled back when it fails.
     */
    private abstract class Call {

        protected WorkflowParticipant operator;

        protected WorkflowProcess workflowProcess;

        protected SpiCaseDatabase caseDb;

        protected UserTransaction ut;

        /**
         * Do the work of the call with the fields above and return its result.
         */
        protected abstract Object run() throws WorkflowException;

        /**
         * Return the stored work of a LIVE case that the specified value names, if the operator
         * performs it, else <code>null</code>.
         */
        protected WorkflowWork findOwnWork(SerialWork work) throws WorkflowException {
            WorkflowCase workflowCase =
                caseDb.findWorkflowCase(workflowProcess, operator, ut, work.getCaseId());
            if (workflowCase == null || !WorkflowCase.STATE_LIVE.equals(workflowCase.getState()))
                return null;
            WorkflowWork workflowWork =
                caseDb.findWorkflowWork(workflowProcess, operator, ut, workflowCase, work.getUUID());
            if (workflowWork == null || !operator.getUUID().equals(workflowWork.getPerformer()))
                return null;
            return workflowWork;
        }

        /**
         * Run the call for the participant on the process of the service.
         *
         * @exception WorkflowException if the participant or the process is unknown, or the
         *  call fails
         */
        Object execute(String userId, String packageId, String processId) throws WorkflowException {
            operator = findOperator(userId);
            workflowProcess = findProcess(packageId, processId);
            caseDb = service.getCaseDatabase();
            ut = new UserTransaction(caseDb.getStore());
            boolean done = false;
            try {
                Object result = run();
                ut.commit();
                done = true;
                return result;
            } finally {
                if (!done)
                    ut.rollback();
            }
        }
    }
}
