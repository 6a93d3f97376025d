/*
 * Advances a case past a join activity by handing the incoming work item and transition to a
 * handler chosen by the target activity's join type. The AND, XOR, OR and instance-AND handlers
 * send a MonitorEvent to the package's event monitor thread. They then record the source
 * activity's dispatch batch in the activity dispatch table and, when the result names a join work
 * item, link the incoming work to it with a dispatch path and may pass it to DispatchController.
 * The route handler skips the monitor and creates a fresh target work item on every arrival, while
 * the instance-XOR handler uses the monitor but writes no dispatch row. All SQL runs on the
 * connection owned by the caller's UserTransaction.
 */
package org.cylenor.workflow.impl.store.util;

import com.bellalio.commons.store.ConnUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.willow.core.WorkflowServiceBase;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.impl.monitor.EventMonitorThread;
import org.cylenor.workflow.impl.monitor.MonitorEvent;
import org.cylenor.workflow.impl.monitor.MonitorEventResult;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowService;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowProcess;
import org.cylenor.workflow.xpdl.WorkflowTransition;
import org.cylenor.workflow.xpdl.activity.JoinType;

public class JoinActivityController {
	/**
	 * Shared by every handler for debug tracing of the work item and transition being joined.
	 */
	public static Log log = LogFactory.getLog(JoinActivityController.class);

	/**
	 * Entry point for joins; the boolean it returns is whatever the chosen handler returns, and
	 * nothing else is done before or after the handler runs.
	 */
	public static boolean dispatch_join(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		log.debug(
			new StringBuffer("[dispatch_join] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		// The join type comes from the transition's target activity, not its source, because the
		// join belongs to the activity being entered.
		JoinType joinType =
			workflowTransition.getToWorkflowActivity().getJoinType();

		// Only six join types are routed; the weight, instance-OR and instance-weight handlers
		// below are never reached from this method.
		if (JoinType.JOIN_AND.equals(joinType)) {
			return dispatch_andJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else if (JoinType.JOIN_XOR.equals(joinType)) {
			return dispatch_xorJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else if (JoinType.JOIN_OR.equals(joinType)) {
			return dispatch_orJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else if (JoinType.JOIN_ROUTE.equals(joinType)) {
			return dispatch_routeJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else if (JoinType.JOIN_INSTANCE_AND.equals(joinType)) {
			return dispatch_instanceAndJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else if (JoinType.JOIN_INSTANCE_XOR.equals(joinType)) {
			return dispatch_instanceXorJoin(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				workflowWork,
				workflowTransition,
				pathDispBatch);

		} else {
			// Any other join type, including a null one, fails here before any monitor event or
			// database write happens.
			throw new WorkflowException(
				new StringBuffer("JoinType ")
					.append(joinType)
					.append(" not supported by current realse")
					.toString());
		}
	}

	/**
	 * dispatch activity when activity join type is And-Join
	 *
	 */
	public static boolean dispatch_andJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Per arriving work item: ask the monitor thread how far the join has progressed, store
		// that progress as a batch number, and only once the monitor hands back the join work
		// item, link to it and possibly dispatch it.
		log.debug(
			new StringBuffer("[dispatch_andJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		// The cast requires the service to be a WorkflowServiceBase, because only that type
		// exposes the per-package event monitor threads; any other implementation fails with
		// ClassCastException.
		WorkflowServiceBase context =
			(WorkflowServiceBase) workflowService;

		// One monitor thread is looked up per workflow package, so arrivals for joins in the same
		// package are reported to the same thread.
		EventMonitorThread eventMonitorThread =
			context.getEventMonitorThread(
				workflowProcess.getWorkflowPackage());

		// The event carries the arriving work item and its transition, which is the information
		// the monitor needs to count this arrival against the join.
		MonitorEvent monitorEvent =
			new MonitorEvent(
				workflowService,
				workflowProcess,
				operator,
				userTransaction,
				workflowWork,
				workflowTransition);

		eventMonitorThread.sendEvent(monitorEvent);

		// The result is read right after sendEvent, so this handler relies on the event holding
		// its result once sendEvent returns.
		MonitorEventResult eventResult = monitorEvent.getResult();

		// A failure inside the monitor is rethrown before any SQL runs, so no dispatch row is
		// written or updated for this arrival.
		if (eventResult.getException() != null) {
			throw new WorkflowException(eventResult.getException());
		}

		// The connection belongs to the user transaction; only the statement is closed here, so
		// commit or rollback is left to whoever owns the transaction.
		Connection conn = userTransaction.getStoreConnection().get();
		PreparedStatement pstmt = null;
		String strSQL = null;

		WorkflowCase workflowCase = workflowWork.getWorkflowCase();
		// The dispatch row is keyed by the transition's source activity and that activity's owning
		// process, which may differ from the process passed in.
		WorkflowActivity dispActivity =
			workflowTransition.getFromWorkflowActivity();
		String disp_owner_process_id =
			dispActivity.getWorkflowProcess().getUUID();
		String disp_activity_id = dispActivity.getUUID();

		String packageId =
			workflowProcess.getWorkflowPackage().getUUID();
		String processId = workflowProcess.getUUID();
		String caseId = workflowCase.getUUID();

		log.debug(
			new StringBuffer("\n")
				.append("andJoin monitorEvent == > ")
				.append(monitorEvent)
				.toString());

		// insert the dispatch information into db
		try {
			// Batch 0 means the source activity has no dispatch row yet, so one is inserted with
			// batch 1; otherwise the existing row is moved to the next batch and flagged TRUE,
			// e.g. a result batch of 2 updates the row to 3.
			if (eventResult.getBatchNo() == 0) {
				strSQL =
					new StringBuffer("INSERT INTO  ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(
							"(vc_packageid,vc_processid,vc_caseid,vc_owner_processid,vc_activityid,int_batchNo) ")
						.append(" VALUES(?,?,?,?,?,?)")
						.toString();

				pstmt = conn.prepareStatement(strSQL);
				pstmt.setString(1, packageId);
				pstmt.setString(2, processId);
				pstmt.setString(3, caseId);
				pstmt.setString(4, disp_owner_process_id);
				pstmt.setString(5, disp_activity_id);
				// The insert sets no vc_disp_flag; only the update branch marks the row TRUE.
				pstmt.setInt(6, eventResult.getBatchNo() + 1);

				pstmt.execute();

				// The statement is closed and cleared inside the branch, so the finally block sees
				// null instead of a statement that is already closed.
				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;

			} else {

				strSQL =
					new StringBuffer("UPDATE ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(" ")
						.append("SET    int_batchNo=?,vc_disp_flag=?   ")
						.append("WHERE  vc_packageid=? ")
						.append("AND    vc_processid=? ")
						.append("AND    vc_caseid=?  ")
						.append("AND    vc_owner_processid=? ")
						.append("AND    vc_activityid=? ")
						.toString();

				pstmt = conn.prepareStatement(strSQL);
				// The update's WHERE clause uses the same five key columns as the insert, so it
				// changes only the row for this package, process, case, owner process and source
				// activity.
				pstmt.setInt(1, eventResult.getBatchNo() + 1);
				pstmt.setString(2, "TRUE");
				pstmt.setString(3, packageId);
				pstmt.setString(4, processId);
				pstmt.setString(5, caseId);
				pstmt.setString(6, disp_owner_process_id);
				pstmt.setString(7, disp_activity_id);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;
			}

		} catch (SQLException ex) {
			// Database errors surface as WorkflowException; the monitor has already counted this
			// arrival by then.
			throw new WorkflowException(ex);

		} finally {
			ConnUtils.cleanupNoThrow(pstmt);
			pstmt = null;
		}

		// A null id means the join is still waiting for other branches, and the method falls
		// through to return true.
		String andJoinWorkId = eventResult.getJoinWorkID();

		if (andJoinWorkId != null) { // only the last workItem can get the joinWorkId
			WorkflowWork andJoinWork =
				caseDatabase.findWorkflowWork(
					workflowProcess,
					operator,
					userTransaction,
					workflowWork.getWorkflowCase(),
					andJoinWorkId);

			// The path ties this incoming work item to the shared join work item under the
			// caller's path batch, so every arrival that receives the id gets its own path.
			caseDatabase.createWorkflowPath(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				workflowWork,
				andJoinWork,
				pathDispBatch,
				SpiCaseDatabase.PATH_DISPATCH);

			// Dispatch needs a second check, last(), so an arrival can receive the join id and
			// record its path without being the one that dispatches.
			if (eventResult.last()) {
				return DispatchController
					.execute_dispatchIfNecessary(
						workflowService,
						workflowProcess,
						operator,
						caseDatabase,
						userTransaction,
						andJoinWork);
			}
		}

		// True is returned both while the join is still waiting and after a path is recorded
		// without dispatch.
		return true;
	}

	/**
	 * dispatch activity when activity join type is Xor-Join
	 *  (Simple-Workflow-Merge)
	 */
	public static boolean dispatch_xorJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Simple merge: every arrival updates the dispatch table, but only the arrival the monitor
		// reports as first links to the join work item and dispatches it.
		log.debug(
			new StringBuffer("[dispatch_xorJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		WorkflowServiceBase context =
			(WorkflowServiceBase) workflowService;

		EventMonitorThread eventMonitorThread =
			context.getEventMonitorThread(
				workflowProcess.getWorkflowPackage());

		MonitorEvent monitorEvent =
			new MonitorEvent(
				workflowService,
				workflowProcess,
				operator,
				userTransaction,
				workflowWork,
				workflowTransition);

		eventMonitorThread.sendEvent(monitorEvent);

		MonitorEventResult eventResult = monitorEvent.getResult();

		// The monitor's exception is printed to standard error as well as wrapped and thrown.
		if (eventResult.getException() != null) {
			eventResult.getException().printStackTrace();
			throw new WorkflowException(eventResult.getException());
		}

		Connection conn = userTransaction.getStoreConnection().get();
		PreparedStatement pstmt = null;
		String strSQL = null;

		WorkflowCase workflowCase = workflowWork.getWorkflowCase();
		WorkflowActivity dispActivity =
			workflowTransition.getFromWorkflowActivity();
		String disp_owner_process_id =
			dispActivity.getWorkflowProcess().getUUID();
		String disp_activity_id = dispActivity.getUUID();

		String packageId =
			workflowProcess.getWorkflowPackage().getUUID();
		String processId = workflowProcess.getUUID();
		String caseId = workflowCase.getUUID();

		log.debug(
			new StringBuffer("\n")
				.append("xorJoin monitorEvent == > ")
				.append(monitorEvent)
				.toString());

		// insert the dispatch information into db
		try {
			// The dispatch table is written the same way as in the AND join: insert at batch 1
			// when the batch is 0, otherwise bump the batch and set the flag TRUE.
			if (eventResult.getBatchNo() == 0) {
				strSQL =
					new StringBuffer("INSERT INTO  ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(
							"(vc_packageid,vc_processid,vc_caseid,vc_owner_processid,vc_activityid,int_batchNo) ")
						.append(" VALUES(?,?,?,?,?,?)")
						.toString();

				pstmt = conn.prepareStatement(strSQL);

				pstmt.setString(1, packageId);
				pstmt.setString(2, processId);
				pstmt.setString(3, caseId);
				pstmt.setString(4, disp_owner_process_id);
				pstmt.setString(5, disp_activity_id);
				pstmt.setInt(6, eventResult.getBatchNo() + 1);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;

			} else {

				strSQL =
					new StringBuffer("UPDATE ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(" ")
						.append("SET    int_batchNo=?,vc_disp_flag=?   ")
						.append("WHERE  vc_packageid=? ")
						.append("AND    vc_processid=? ")
						.append("AND    vc_caseid=?  ")
						.append("AND    vc_owner_processid=? ")
						.append("AND    vc_activityid=? ")
						.toString();
				pstmt = conn.prepareStatement(strSQL);

				pstmt.setInt(1, eventResult.getBatchNo() + 1);
				pstmt.setString(2, "TRUE");
				pstmt.setString(3, packageId);
				pstmt.setString(4, processId);
				pstmt.setString(5, caseId);
				pstmt.setString(6, disp_owner_process_id);
				pstmt.setString(7, disp_activity_id);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;
			}

		} catch (SQLException ex) {
			throw new WorkflowException(ex);

		} finally {
			ConnUtils.cleanupNoThrow(pstmt);
			pstmt = null;
		}

		// Later arrivals still advance the dispatch row above but return true without creating a
		// path or dispatching.
		if (eventResult.first()) { // only the first thread can dispatch work
			// The join work id is used here without a null check.
			String xorJoinWorkId = eventResult.getJoinWorkID();

			WorkflowWork xorJoinWork =
				caseDatabase.findWorkflowWork(
					workflowProcess,
					operator,
					userTransaction,
					workflowWork.getWorkflowCase(),
					xorJoinWorkId);

			caseDatabase.createWorkflowPath(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				workflowWork,
				xorJoinWork,
				pathDispBatch,
				SpiCaseDatabase.PATH_DISPATCH);

			// The first arrival's result becomes this method's return value.
			return DispatchController
				.execute_dispatchIfNecessary(
					workflowService,
					workflowProcess,
					operator,
					caseDatabase,
					userTransaction,
					xorJoinWork);
		}

		return true;
	}

	/**
	 * dispatch activity when activity join type is Or-Join
	 */
	public static boolean dispatch_orJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Same flow as the AND join: dispatch row written on every arrival, path created whenever
		// the monitor returns a join id, dispatch only when last() is also true.
		log.debug(
			new StringBuffer("[dispatch_orJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		WorkflowServiceBase context =
			(WorkflowServiceBase) workflowService;

		EventMonitorThread eventMonitorThread =
			context.getEventMonitorThread(
				workflowProcess.getWorkflowPackage());

		MonitorEvent monitorEvent =
			new MonitorEvent(
				workflowService,
				workflowProcess,
				operator,
				userTransaction,
				workflowWork,
				workflowTransition);

		eventMonitorThread.sendEvent(monitorEvent);

		MonitorEventResult eventResult = monitorEvent.getResult();

		// The monitor's exception is printed and then wrapped; nothing is written to the database
		// on this path.
		if (eventResult.getException() != null) {
			eventResult.getException().printStackTrace();
			throw new WorkflowException(eventResult.getException());
		}

		Connection conn = userTransaction.getStoreConnection().get();
		PreparedStatement pstmt = null;
		String strSQL = null;

		WorkflowCase workflowCase = workflowWork.getWorkflowCase();

		WorkflowActivity dispActivity =
			workflowTransition.getFromWorkflowActivity();

		String disp_owner_process_id =
			dispActivity.getWorkflowProcess().getUUID();

		String disp_activity_id = dispActivity.getUUID();

		String packageId =
			workflowProcess.getWorkflowPackage().getUUID();
		String processId = workflowProcess.getUUID();
		String caseId = workflowCase.getUUID();

		log.debug(
			new StringBuffer("\n")
				.append("orJoin monitorEvent == > ")
				.append(monitorEvent)
				.toString());

		// insert the dispatch information into db
		try {
			// The batch number decides between inserting a new dispatch row (batch 0, stored as 1)
			// and updating the existing row to batch + 1 with flag TRUE.
			if (eventResult.getBatchNo() == 0) {
				strSQL =
					new StringBuffer("INSERT INTO  ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(
							"(vc_packageid,vc_processid,vc_caseid,vc_owner_processid,vc_activityid,int_batchNo) ")
						.append(" VALUES(?,?,?,?,?,?)")
						.toString();

				pstmt = conn.prepareStatement(strSQL);
				pstmt.setString(1, packageId);
				pstmt.setString(2, processId);
				pstmt.setString(3, caseId);
				pstmt.setString(4, disp_owner_process_id);
				pstmt.setString(5, disp_activity_id);
				pstmt.setInt(6, eventResult.getBatchNo() + 1);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;

			} else {
				strSQL =
					new StringBuffer("UPDATE ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(" ")
						.append("SET    int_batchNo=?,vc_disp_flag=?   ")
						.append("WHERE  vc_packageid=? ")
						.append("AND    vc_processid=? ")
						.append("AND    vc_caseid=?  ")
						.append("AND    vc_owner_processid=? ")
						.append("AND    vc_activityid=? ")
						.toString();

				pstmt = conn.prepareStatement(strSQL);

				pstmt.setInt(1, eventResult.getBatchNo() + 1);
				pstmt.setString(2, "TRUE");
				pstmt.setString(3, packageId);
				pstmt.setString(4, processId);
				pstmt.setString(5, caseId);
				pstmt.setString(6, disp_owner_process_id);
				pstmt.setString(7, disp_activity_id);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;
			}

		} catch (SQLException ex) {
			throw new WorkflowException(ex);

		} finally {
			ConnUtils.cleanupNoThrow(pstmt);
			pstmt = null;
		}

		// A null id leaves this arrival recorded only in the dispatch table.
		String orJoinWorkId = eventResult.getJoinWorkID();

		if (orJoinWorkId != null) { // only the last thread can dispatch work
			WorkflowWork orJoinWork =
				caseDatabase.findWorkflowWork(
					workflowProcess,
					operator,
					userTransaction,
					workflowWork.getWorkflowCase(),
					orJoinWorkId);

			caseDatabase.createWorkflowPath(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				workflowWork,
				orJoinWork,
				pathDispBatch,
				SpiCaseDatabase.PATH_DISPATCH);

			// Without last(), the path is recorded but dispatch is left to a later arrival.
			if (eventResult.last()) {
				return DispatchController
					.execute_dispatchIfNecessary(
						workflowService,
						workflowProcess,
						operator,
						caseDatabase,
						userTransaction,
						orJoinWork);
			}
		}

		return true;
	}

	/**
	 * No monitor event and no dispatch table row: each arrival creates its own work item for the
	 * target activity, so two incoming branches yield two separate work items.
	 */
	public static boolean dispatch_routeJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		log.debug(
			new StringBuffer("[dispatch_routeJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		WorkflowActivity routeActivity =
			workflowTransition.getToWorkflowActivity();

		// The new work item reuses the incoming work item's dispatch time and is created in the
		// incoming work item's case.
		String routeJoinWorkId =
			caseDatabase.createWorkflowWork(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				routeActivity,
				null,
				workflowWork.getDispatchTime());

		// The id from createWorkflowWork is looked up again because path creation and dispatch
		// take a WorkflowWork, not an id.
		WorkflowWork routeJoinWork =
			caseDatabase.findWorkflowWork(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				routeJoinWorkId);

		caseDatabase.createWorkflowPath(
			workflowProcess,
			operator,
			userTransaction,
			workflowWork.getWorkflowCase(),
			workflowWork,
			routeJoinWork,
			pathDispBatch,
			SpiCaseDatabase.PATH_DISPATCH);

		// Dispatch is attempted on every arrival, unlike the monitor-based joins, which dispatch
		// only for the first or last arrival.
		return DispatchController
			.execute_dispatchIfNecessary(
				workflowService,
				workflowProcess,
				operator,
				caseDatabase,
				userTransaction,
				routeJoinWork);

	}

	/**
	 * dispatch activity when activity join type is Weight-Join , Unsupported now
	 *  
	 */
	public static boolean dispatch_weightJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Only logs and returns true: no work item, path or dispatch row is produced, and
		// dispatch_join never calls it.
		log.debug(
			new StringBuffer("[dispatch_weightJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		return true;
	}

	//	instance join
	/**
	 * dispatch activity when activity join type is Instance-And-Join
	 * 
	 */
	public static boolean dispatch_instanceAndJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Same sequence as dispatch_andJoin: monitor event, dispatch-row insert or update, then
		// path and dispatch driven by the join id and last().
		log.debug(
			new StringBuffer("[dispatch_instanceAndJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		WorkflowServiceBase context =
			(WorkflowServiceBase) workflowService;

		EventMonitorThread eventMonitorThread =
			context.getEventMonitorThread(
				workflowProcess.getWorkflowPackage());

		MonitorEvent monitorEvent =
			new MonitorEvent(
				workflowService,
				workflowProcess,
				operator,
				userTransaction,
				workflowWork,
				workflowTransition);

		eventMonitorThread.sendEvent(monitorEvent);

		MonitorEventResult eventResult = monitorEvent.getResult();

		// Unlike the XOR and OR handlers, the monitor's exception is wrapped without being printed
		// first.
		if (eventResult.getException() != null) {
			throw new WorkflowException(eventResult.getException());
		}

		Connection conn = userTransaction.getStoreConnection().get();
		PreparedStatement pstmt = null;
		String strSQL = null;

		WorkflowCase workflowCase = workflowWork.getWorkflowCase();
		WorkflowActivity dispActivity =
			workflowTransition.getFromWorkflowActivity();
		String disp_owner_process_id =
			dispActivity.getWorkflowProcess().getUUID();
		String disp_activity_id = dispActivity.getUUID();

		String packageId =
			workflowProcess.getWorkflowPackage().getUUID();
		String processId = workflowProcess.getUUID();
		String caseId = workflowCase.getUUID();

		log.debug(
			new StringBuffer("\n")
				.append("instanceAndJoin monitorEvent == > ")
				.append(monitorEvent)
				.toString());

		// insert the dispatch information into db
		try {
			// Batch 0 inserts the source activity's dispatch row with batch 1; any other value
			// updates it to batch + 1 and sets vc_disp_flag to TRUE.
			if (eventResult.getBatchNo() == 0) {
				strSQL =
					new StringBuffer("INSERT INTO  ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(
							"(vc_packageid,vc_processid,vc_caseid,vc_owner_processid,vc_activityid,int_batchNo) ")
						.append(" VALUES(?,?,?,?,?,?)")
						.toString();

				pstmt = conn.prepareStatement(strSQL);
				pstmt.setString(1, packageId);
				pstmt.setString(2, processId);
				pstmt.setString(3, caseId);
				pstmt.setString(4, disp_owner_process_id);
				pstmt.setString(5, disp_activity_id);
				pstmt.setInt(6, eventResult.getBatchNo() + 1);

				pstmt.execute();

				// Cleared after closing so the finally block does not get the statement a second
				// time.
				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;

			} else {

				strSQL =
					new StringBuffer("UPDATE ")
						.append(
							caseDatabase
								.getSchemaContext()
								.getTableName("schema.activity.dispatch"))
						.append(" ")
						.append("SET    int_batchNo=?,vc_disp_flag=?   ")
						.append("WHERE  vc_packageid=? ")
						.append("AND    vc_processid=? ")
						.append("AND    vc_caseid=?  ")
						.append("AND    vc_owner_processid=? ")
						.append("AND    vc_activityid=? ")
						.toString();

				pstmt = conn.prepareStatement(strSQL);
				pstmt.setInt(1, eventResult.getBatchNo() + 1);
				pstmt.setString(2, "TRUE");
				pstmt.setString(3, packageId);
				pstmt.setString(4, processId);
				pstmt.setString(5, caseId);
				pstmt.setString(6, disp_owner_process_id);
				pstmt.setString(7, disp_activity_id);

				pstmt.execute();

				ConnUtils.cleanupNoThrow(pstmt);
				pstmt = null;
			}

		} catch (SQLException ex) {
			throw new WorkflowException(ex);

		} finally {
			ConnUtils.cleanupNoThrow(pstmt);
			pstmt = null;
		}

		// As in the AND join, receiving a join id and being last are separate conditions: the
		// first creates the path, both together trigger dispatch.
		String andJoinWorkId = eventResult.getJoinWorkID();

		if (andJoinWorkId != null) { // only the last workItem can get the joinWorkId
			WorkflowWork andJoinWork =
				caseDatabase.findWorkflowWork(
					workflowProcess,
					operator,
					userTransaction,
					workflowWork.getWorkflowCase(),
					andJoinWorkId);

			caseDatabase.createWorkflowPath(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				workflowWork,
				andJoinWork,
				pathDispBatch,
				SpiCaseDatabase.PATH_DISPATCH);

			// Only the arrival reported as last dispatches the shared join work item.
			if (eventResult.last()) {
				return DispatchController
					.execute_dispatchIfNecessary(
						workflowService,
						workflowProcess,
						operator,
						caseDatabase,
						userTransaction,
						andJoinWork);
			}
		}

		return true;
	}

	public static boolean dispatch_instanceXorJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Uses the monitor only to pick the first arrival; it never opens a statement or touches
		// the dispatch table, so the batch number in the result is not used.
		log.debug(
			new StringBuffer("[dispatch_instanceXorJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		WorkflowServiceBase context =
			(WorkflowServiceBase) workflowService;

		EventMonitorThread eventMonitorThread =
			context.getEventMonitorThread(
				workflowProcess.getWorkflowPackage());

		MonitorEvent monitorEvent =
			new MonitorEvent(
				workflowService,
				workflowProcess,
				operator,
				userTransaction,
				workflowWork,
				workflowTransition);

		eventMonitorThread.sendEvent(monitorEvent);

		MonitorEventResult eventResult = monitorEvent.getResult();

		// A monitor failure is thrown before any work item is looked up or any path is created.
		if (eventResult.getException() != null) {
			throw new WorkflowException(eventResult.getException());
		}

		WorkflowCase workflowCase = workflowWork.getWorkflowCase();
		WorkflowActivity dispActivity =
			workflowTransition.getFromWorkflowActivity();
		String disp_owner_process_id =
			dispActivity.getWorkflowProcess().getUUID();
		String disp_activity_id = dispActivity.getUUID();

		String packageId =
			workflowProcess.getWorkflowPackage().getUUID();
		String processId = workflowProcess.getUUID();
		String caseId = workflowCase.getUUID();

		log.debug(
			new StringBuffer("\n")
				.append("instanceXorJoin monitorEvent == > ")
				.append(monitorEvent)
				.toString());

		// Arrivals after the first return true with no path, so their incoming work items are
		// never linked to the join work item.
		if (eventResult.first()) { // only the first workItem can dispatch work

			String xorJoinWorkId = eventResult.getJoinWorkID();

			WorkflowWork xorJoinWork =
				caseDatabase.findWorkflowWork(
					workflowProcess,
					operator,
					userTransaction,
					workflowWork.getWorkflowCase(),
					xorJoinWorkId);

			// The path batch is generated from package, process, source activity and case, so
			// pathDispBatch is not used by this handler.
			String batchNo =
				caseDatabase
					.getCaseIdGenerator()
					.genWorkflowPathBatch(
						packageId,
						processId,
						dispActivity.getUUID(),
						caseId);

			caseDatabase.createWorkflowPath(
				workflowProcess,
				operator,
				userTransaction,
				workflowWork.getWorkflowCase(),
				workflowWork,
				xorJoinWork,
				batchNo,
				SpiCaseDatabase.PATH_DISPATCH);

			// The first arrival's dispatch result becomes this method's return value.
			return DispatchController
				.execute_dispatchIfNecessary(
					workflowService,
					workflowProcess,
					operator,
					caseDatabase,
					userTransaction,
					xorJoinWork);
		}

		return true;
	}

	/**
		 * dispatch activity when activity join type is Instance-OR-Join, Unsupported now
		 *  
		 */
	public static boolean dispatch_instanceOrJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Only logs and returns true; no work item, path or dispatch row is created, and
		// dispatch_join never routes here.
		log.debug(
			new StringBuffer("[dispatch_instanceWeightJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		return true;
	}

	/**
	 * dispatch activity when activity join type is Instance-Weight-Join, Unsupported now
	 *  
	 */
	public static boolean dispatch_instanceWeightJoin(
		WorkflowService workflowService,
		WorkflowProcess workflowProcess,
		WorkflowParticipant operator,
		SpiCaseDatabase caseDatabase,
		UserTransaction userTransaction,
		WorkflowWork workflowWork,
		WorkflowTransition workflowTransition,
		String pathDispBatch)
		throws WorkflowException {

		// Only logs and returns true; no work item, path or dispatch row is created, and
		// dispatch_join has no branch that reaches it.
		log.debug(
			new StringBuffer("[dispatch_instanceWeightJoin] workitem: ")
				.append(workflowWork.getInfo())
				.append(" | transition: ")
				.append(workflowTransition.getInfo())
				.toString());

		return true;
	}
}
