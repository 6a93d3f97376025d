package org.cylenor.workflow.impl.monitor;

import com.bellalio.commons.store.ConnUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowPackage;
import org.cylenor.workflow.xpdl.WorkflowProcess;
import org.cylenor.workflow.xpdl.WorkflowTransition;
import org.cylenor.workflow.xpdl.activity.JoinType;

/**
 * The monitor of one package: it decides the arrivals at joins one at a time,
 * so that two arrivals at the same join never decide at once. Each event is
 * handled on the connection of its sender's transaction, with the case
 * database of its service.
 */
public class EventMonitorThread extends Thread {

    private static Log log = LogFactory.getLog(EventMonitorThread.class);

    /**
     * The events not handled yet.
     */
    private LinkedList queue = new LinkedList();

    /**
     * Has shutdown been called?
     */
    private boolean stopped = false;

    /**
     * Construct the (daemon) monitor of the specified package.
     *
     * @param workflowPackage The package
     */
    public EventMonitorThread(WorkflowPackage workflowPackage) {
        super("EventMonitorThread[" + workflowPackage.getUUID() + "]");
        setDaemon(true);
    }

    /**
     * Queue the event and return when its result is filled in.
     *
     * @param event The event
     */
    public void sendEvent(MonitorEvent event) {
        synchronized (queue) {
            if (stopped) {
                event.setResult(new MonitorEventResult(new IllegalStateException(getName()
                    + " is stopped")));
                return;
            }
            queue.addLast(event);
            queue.notifyAll();
        }
        boolean interrupted = false;
        synchronized (event) {
            while (event.getResult() == null) {
                try {
                    event.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /**
     * End this monitor. Events still queued get a failure.
     */
    public void shutdown() {
        synchronized (queue) {
            stopped = true;
            while (!queue.isEmpty()) {
                ((MonitorEvent) queue.removeFirst()).setResult(new MonitorEventResult(
                    new IllegalStateException(getName() + " is stopped")));
            }
            queue.notifyAll();
        }
    }

    /**
     * Handle the queued events one by one until shutdown.
     */
    public void run() {
        while (true) {
            MonitorEvent event = null;
            synchronized (queue) {
                while (!stopped && queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // check again
                    }
                }
                if (stopped)
                    return;
                event = (MonitorEvent) queue.removeFirst();
            }
            MonitorEventResult result = null;
            try {
                result = handleEvent(event);
            } catch (WorkflowException e) {
                // hand on the SQLException of the case database itself
                result = new MonitorEventResult(e.getCause() instanceof SQLException
                    ? (Exception) e.getCause() : e);
            } catch (Exception e) {
                result = new MonitorEventResult(e);
            }
            event.setResult(result);
            log.debug(event);
        }
    }

    /**
     * Decide the arrival of work W of source S over S->T in case C.
     */
    private MonitorEventResult handleEvent(MonitorEvent event)
            throws WorkflowException, SQLException {
        WorkflowProcess process = event.getWorkflowProcess();
        UserTransaction ut = event.getUserTransaction();
        SpiCaseDatabase caseDatabase = event.getWorkflowService().getCaseDatabase();
        WorkflowWork work = event.getWorkflowWork();
        WorkflowCase workflowCase = work.getWorkflowCase();
        WorkflowTransition transition = event.getWorkflowTransition();
        WorkflowActivity source = transition.getFromWorkflowActivity();
        WorkflowActivity target = transition.getToWorkflowActivity();
        JoinType joinType = target.getJoinType();

        int batchNo = getBatchNo(caseDatabase, process, ut, workflowCase, source);
        int round = batchNo + 1;

        // the other sources of T: arrived in this round, or not
        boolean anyArrived = false;
        boolean allArrived = true;
        boolean unarrivedOpen = false;
        WorkflowTransition[] incoming = process.findIncomingTransitions(target);
        for (int i = 0; i < incoming.length; i++) {
            WorkflowActivity other = incoming[i].getFromWorkflowActivity();
            if (other.getUUID().equals(source.getUUID()))
                continue;
            if (getBatchNo(caseDatabase, process, ut, workflowCase, other) >= round) {
                anyArrived = true;
            } else {
                allArrived = false;
                if (!findWorks(caseDatabase, event, other.getUUID(), WorkflowWork.OPEN_STATES).isEmpty())
                    unarrivedOpen = true;
            }
        }

        List waiting = findWorks(caseDatabase, event, target.getUUID(),
            new String[] { WorkflowWork.STATE_CREATED });
        String waitingId = waiting.isEmpty() ? null : ((WorkflowWork) waiting.get(0)).getUUID();

        if (JoinType.JOIN_AND.equals(joinType)) {
            return new MonitorEventResult(batchNo, joinWork(event, waitingId), !anyArrived,
                allArrived);

        } else if (JoinType.JOIN_XOR.equals(joinType)) {
            return new MonitorEventResult(batchNo, anyArrived ? null : joinWork(event, null),
                !anyArrived, allArrived);

        } else if (JoinType.JOIN_OR.equals(joinType)) {
            return new MonitorEventResult(batchNo, joinWork(event, waitingId), !anyArrived,
                !unarrivedOpen);

        } else if (JoinType.JOIN_INSTANCE_AND.equals(joinType)) {
            boolean last = true;
            List open = findWorks(caseDatabase, event, source.getUUID(), WorkflowWork.OPEN_STATES);
            for (int i = 0; i < open.size(); i++) {
                if (!((WorkflowWork) open.get(i)).getUUID().equals(work.getUUID()))
                    last = false;
            }
            return new MonitorEventResult(batchNo, joinWork(event, waitingId), waitingId == null,
                last);

        } else { // INSTANCE_XOR, the last type the controller sends here
            boolean first = findWorks(caseDatabase, event, target.getUUID(), WorkflowWork.OPEN_STATES).isEmpty();
            return new MonitorEventResult(batchNo, first ? joinWork(event, null) : null, first,
                first);
        }
    }

    /**
     * Return the batch number of an activity in the case, 0 without a dispatch row.
     */
    private int getBatchNo(SpiCaseDatabase caseDatabase, WorkflowProcess process,
            UserTransaction ut, WorkflowCase workflowCase, WorkflowActivity activity)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = ut.getStoreConnection().get().prepareStatement(
                new StringBuffer("SELECT int_batchNo FROM ")
                    .append(caseDatabase.getSchemaContext().getTableName("schema.activity.dispatch"))
                    .append(" WHERE vc_packageid=? AND vc_processid=? AND vc_caseid=?")
                    .append(" AND vc_owner_processid=? AND vc_activityid=?").toString());
            pstmt.setString(1, process.getWorkflowPackage().getUUID());
            pstmt.setString(2, process.getUUID());
            pstmt.setString(3, workflowCase.getUUID());
            pstmt.setString(4, activity.getWorkflowProcess().getUUID());
            pstmt.setString(5, activity.getUUID());
            rs = pstmt.executeQuery();
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            ConnUtils.cleanupNoThrow(rs);
            ConnUtils.cleanupNoThrow(pstmt);
        }
    }

    /**
     * Return the works of an activity in the event's case in one of the states.
     */
    private List findWorks(SpiCaseDatabase caseDatabase, MonitorEvent event, String activityId,
            String[] states) throws WorkflowException {
        return caseDatabase.findWorkflowWorks(event.getWorkflowProcess(), event.getOperator(),
            event.getUserTransaction(), event.getWorkflowWork().getWorkflowCase(), activityId,
            states);
    }

    /**
     * Return the waiting work, or a new CREATED work of the transition's target.
     */
    private String joinWork(MonitorEvent event, String waitingId) throws WorkflowException {
        if (waitingId != null)
            return waitingId;
        WorkflowWork work = event.getWorkflowWork();
        return event.getWorkflowService().getCaseDatabase().createWorkflowWork(
            event.getWorkflowProcess(), event.getOperator(), event.getUserTransaction(),
            work.getWorkflowCase(), event.getWorkflowTransition().getToWorkflowActivity(), null,
            work.getDispatchTime());
    }
}
