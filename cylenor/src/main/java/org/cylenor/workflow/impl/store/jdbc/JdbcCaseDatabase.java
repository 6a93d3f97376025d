/*
 * Keeps workflow cases, works and paths in relational tables, with the physical table names taken
 * from the schema context, and maps the rows to WorkflowCaseImpl and WorkflowWorkImpl values. Each
 * public operation builds an SQL string with placeholders and a matching parameter array, then
 * hands both to update, queryIds, queryCases or queryWorks. All four helpers bind parameters
 * through prepare. Statements and result sets are released inside each helper. The connection
 * comes from the caller's transaction and is never closed here, so commit and rollback stay with
 * the caller. setStore and setSchemaContext must be called before start or any query.
 */
package org.cylenor.workflow.impl.store.jdbc;

import com.bellalio.commons.store.ConnUtils;
import com.bellalio.commons.store.Store;
import com.bellalio.commons.store.StoreConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.impl.runtime.WorkflowCaseImpl;
import org.cylenor.workflow.impl.runtime.WorkflowWorkImpl;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.CaseIdGenerator;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;
import org.cylenor.workflow.xpdl.WorkflowActivity;
import org.cylenor.workflow.xpdl.WorkflowProcess;

/**
 * The case database on a JDBC store: cases, works and paths in the tables that
 * the SchemaContext names. Every call works on the connection of the caller's
 * UserTransaction and leaves it open.
 */
public class JdbcCaseDatabase implements SpiCaseDatabase {

    /**
     * The columns of the case table, in the order of the INSERT.
     */
    private static final String CASE_COLUMNS =
        "vc_caseid,vc_packageid,vc_processid,vc_name,vc_description,vc_participant,"
            + "vc_creator,vc_state,dt_created,dt_expired,vc_postpone";

    /**
     * The columns of the work table, in the order of the INSERT.
     */
    private static final String WORK_COLUMNS =
        "vc_workid,vc_packageid,vc_processid,vc_caseid,vc_activityid,vc_performer,vc_state,dt_dispatch";

    /**
     * The works on one page of a work list.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The store that start opens a test connection on; queries themselves run on the transaction's
     * connection, not on one from this field.
     */
    private Store store;

    private SchemaContext schemaContext;

    /**
     * Generates the ids of new cases and works; each new instance gets its own generator, but a
     * clone shares it with the instance it was cloned from.
     */
    private CaseIdGenerator caseIdGenerator = new CaseIdGenerator();

    /**
     * Object.clone copies the fields one by one, so a clone shares the store, schema context and
     * id generator objects with its prototype; setting a new store or schema context on the clone
     * replaces only the clone's reference.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setSchemaContext(SchemaContext schemaContext) {
        this.schemaContext = schemaContext;
    }

    public SchemaContext getSchemaContext() {
        return schemaContext;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    /**
     * Check that a connection to the store can be opened.
     *
     * @exception WorkflowException if the store can not be used
     */
    public void start() throws WorkflowException {
        try {
            // Opens a connection only to prove the store is reachable and releases it at once; no
            // statement runs on it.
            ConnUtils.cleanupNoThrow(new StoreConnection(store).get());
        } catch (SQLException ex) {
            // A connection failure surfaces as a WorkflowException with the SQLException as its
            // cause.
            throw new WorkflowException(ex);
        }
    }

    public CaseIdGenerator getCaseIdGenerator() {
        return caseIdGenerator;
    }

    public String createWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String participantId, String name, String description,
            Date expired, String postpone) throws WorkflowException {
        // The id is generated before the insert so it can be returned. The eleven placeholders
        // follow CASE_COLUMNS in order. The creator is null when there is no operator, the state
        // is set to live, and the creation time is the current time.
        String caseId = caseIdGenerator.genCaseId();
        update(ut, new StringBuffer("INSERT INTO ").append(table("schema.case"))
                .append("(").append(CASE_COLUMNS).append(") VALUES(?,?,?,?,?,?,?,?,?,?,?)")
                .toString(),
            new Object[] { caseId, process.getWorkflowPackage().getUUID(), process.getUUID(),
                name, description, participantId, operator == null ? null : operator.getUUID(),
                WorkflowCase.STATE_LIVE, new Date(), expired, postpone });
        return caseId;
    }

    public WorkflowCase findWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String caseId) throws WorkflowException {
        // Matching on package and process as well as the id means that a case id belonging to
        // another process yields null, not a case.
        List cases = queryCases(ut, new StringBuffer("SELECT ").append(CASE_COLUMNS)
                .append(" FROM ").append(table("schema.case"))
                .append(" WHERE vc_caseid=? AND vc_packageid=? AND vc_processid=?").toString(),
            new Object[] { caseId, process.getWorkflowPackage().getUUID(), process.getUUID() });
        return cases.isEmpty() ? null : (WorkflowCase) cases.get(0);
    }

    public List findLiveWorkflowCases(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, String participantId) throws WorkflowException {
        // Only live and suspended cases of the participant are returned; ordering by creation time
        // and then by id gives a stable order even when two cases share a creation time.
        return queryCases(ut, new StringBuffer("SELECT ").append(CASE_COLUMNS)
                .append(" FROM ").append(table("schema.case"))
                .append(" WHERE vc_packageid=? AND vc_processid=? AND vc_participant=?")
                .append(" AND vc_state IN (?,?) ORDER BY dt_created,vc_caseid").toString(),
            new Object[] { process.getWorkflowPackage().getUUID(), process.getUUID(),
                participantId, WorkflowCase.STATE_LIVE, WorkflowCase.STATE_SUSPENDED });
    }

    public void updateWorkflowCaseState(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String state) throws WorkflowException {
        // Matches on the case id alone; the process and operator arguments take no part, and an id
        // with no row changes nothing and raises no error.
        update(ut, new StringBuffer("UPDATE ").append(table("schema.case"))
                .append(" SET vc_state=? WHERE vc_caseid=?").toString(),
            new Object[] { state, workflowCase.getUUID() });
    }

    public void deleteWorkflowCase(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase) throws WorkflowException {
        // The rows carrying the case id in the dispatch, path and work tables go before the case
        // row itself; the dispatch table is the one EventMonitorThread reads batch numbers from. A
        // failure partway stops the loop with a WorkflowException and leaves the earlier deletes
        // in the caller's transaction.
        String[] keys = new String[] { "schema.activity.dispatch", "schema.path", "schema.work",
            "schema.case" };
        for (int i = 0; i < keys.length; i++) {
            update(ut, new StringBuffer("DELETE FROM ").append(table(keys[i]))
                    .append(" WHERE vc_caseid=?").toString(),
                new Object[] { workflowCase.getUUID() });
        }
    }

    public String createWorkflowWork(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, WorkflowActivity activity,
            String performer, Date dispatchTime) throws WorkflowException {
        // The performer falls back in two steps: the argument, then the activity's own performer,
        // then the case participant. For example, a null argument, an activity without a performer
        // and a case created for participant p give the work to p. EventMonitorThread passes null,
        // so join works follow this chain.
        if (performer == null)
            performer = activity.getPerformer();
        if (performer == null)
            performer = workflowCase.getParticipant();
        String workId = caseIdGenerator.genWorkId();
        // New works always start in the created state. A null dispatch time becomes the current
        // time, while EventMonitorThread passes on the arriving work's dispatch time.
        update(ut, new StringBuffer("INSERT INTO ").append(table("schema.work"))
                .append("(").append(WORK_COLUMNS).append(") VALUES(?,?,?,?,?,?,?,?)").toString(),
            new Object[] { workId, process.getWorkflowPackage().getUUID(), process.getUUID(),
                workflowCase.getUUID(), activity.getUUID(), performer,
                WorkflowWork.STATE_CREATED, dispatchTime == null ? new Date() : dispatchTime });
        return workId;
    }

    public WorkflowWork findWorkflowWork(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String workId) throws WorkflowException {
        // Scoped to the case, so a work id from another case yields null.
        List works = queryWorks(ut, workflowCase, new StringBuffer("SELECT ").append(WORK_COLUMNS)
                .append(" FROM ").append(table("schema.work"))
                .append(" WHERE vc_workid=? AND vc_caseid=?").toString(),
            new Object[] { workId, workflowCase.getUUID() });
        return works.isEmpty() ? null : (WorkflowWork) works.get(0);
    }

    public List findWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String activityId, String[] states)
            throws WorkflowException {
        StringBuffer sql = new StringBuffer("SELECT ").append(WORK_COLUMNS).append(" FROM ")
            .append(table("schema.work")).append(" WHERE vc_caseid=?");
        List params = new ArrayList();
        params.add(workflowCase.getUUID());
        // A null activity id lists the works of every activity in the case; a null state array
        // leaves states unfiltered, because appendIn then adds nothing.
        if (activityId != null) {
            sql.append(" AND vc_activityid=?");
            params.add(activityId);
        }
        appendIn(sql, params, "vc_state", states);
        // Ordering by dispatch time and then by work id puts the earliest work first, and that is
        // the one EventMonitorThread takes as the waiting join work.
        sql.append(" ORDER BY dt_dispatch,vc_workid");
        return queryWorks(ut, workflowCase, sql.toString(), params.toArray());
    }

    public List findLiveWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, String performer, int pageNumber)
            throws WorkflowException {
        StringBuffer sql = new StringBuffer("SELECT ").append(WORK_COLUMNS).append(" FROM ")
            .append(table("schema.work"))
            .append(" WHERE vc_packageid=? AND vc_processid=? AND vc_performer=?");
        List params = new ArrayList();
        params.add(process.getWorkflowPackage().getUUID());
        params.add(process.getUUID());
        params.add(performer);
        // A work list holds only new and accepted works. Parameters must be added in the same
        // order as their placeholders, which is why the case filter goes in before the subquery's
        // state.
        appendIn(sql, params, "vc_state",
            new String[] { WorkflowWork.STATE_NEW, WorkflowWork.STATE_ACCEPTED });
        if (workflowCase != null) {
            sql.append(" AND vc_caseid=?");
            params.add(workflowCase.getUUID());
        }
        // The subquery keeps only works whose case is live, so works of suspended cases drop off
        // the list; OFFSET and FETCH are the standard SQL paging clauses.
        sql.append(" AND vc_caseid IN (SELECT vc_caseid FROM ").append(table("schema.case"))
            .append(" WHERE vc_state=?) ORDER BY dt_dispatch,vc_workid")
            .append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        params.add(WorkflowCase.STATE_LIVE);
        // Page numbers start at 1, and anything below 1 is read as page 1. Page 3 skips (3-1)*20 =
        // 40 rows and returns up to 20; page 0 or -5 skips none.
        params.add(new Integer((Math.max(pageNumber, 1) - 1) * PAGE_SIZE));
        params.add(new Integer(PAGE_SIZE));
        // With a null case, queryWorks loads each distinct case of the rows from the case table.
        return queryWorks(ut, workflowCase, sql.toString(), params.toArray());
    }

    public void updateWorkflowWorkState(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowWork work, String state) throws WorkflowException {
        // Matches on the work id only; a missing id updates nothing and raises no error.
        update(ut, new StringBuffer("UPDATE ").append(table("schema.work"))
                .append(" SET vc_state=? WHERE vc_workid=?").toString(),
            new Object[] { state, work.getUUID() });
    }

    /**
     * Return the work of the latest dispatch path (type 502) that leads to the
     * specified work, or <code>null</code>.
     */
    public WorkflowWork findPreviousWorkflowWork(WorkflowProcess process,
            WorkflowParticipant operator, UserTransaction ut, WorkflowWork work)
            throws WorkflowException {
        // The descending batch order puts the latest path first, and only the source work of that
        // first row is looked up.
        List ids = queryIds(ut, new StringBuffer("SELECT vc_from_workid FROM ")
                .append(table("schema.path"))
                .append(" WHERE vc_to_workid=? AND int_type=? ORDER BY vc_batch DESC").toString(),
            new Object[] { work.getUUID(), new Integer(PATH_DISPATCH) });
        if (ids.isEmpty())
            return null;
        // The source is looked up in the same case, so null also comes back when the source work
        // row no longer exists.
        return findWorkflowWork(process, operator, ut, work.getWorkflowCase(), (String) ids.get(0));
    }

    /**
     * Return the works that the latest dispatch path batch (type 502) from the
     * specified work leads to.
     */
    public List findNextWorkflowWorks(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowWork work) throws WorkflowException {
        String path = table("schema.path");
        // The subquery finds the highest batch of dispatch paths from the work, so only the
        // targets of the latest dispatch come back, sorted by id. The work id and the type are
        // bound twice, once for the outer query and once for the subquery.
        List ids = queryIds(ut, new StringBuffer("SELECT vc_to_workid FROM ").append(path)
                .append(" WHERE vc_from_workid=? AND int_type=? AND vc_batch=(SELECT MAX(vc_batch) FROM ")
                .append(path).append(" WHERE vc_from_workid=? AND int_type=?) ORDER BY vc_to_workid")
                .toString(),
            new Object[] { work.getUUID(), new Integer(PATH_DISPATCH), work.getUUID(),
                new Integer(PATH_DISPATCH) });
        List works = new ArrayList();
        for (int i = 0; i < ids.size(); i++) {
            WorkflowWork next = findWorkflowWork(process, operator, ut, work.getWorkflowCase(),
                (String) ids.get(i));
            // Targets whose work rows can no longer be found in the case are skipped, so the list
            // can be shorter than the number of path rows.
            if (next != null)
                works.add(next);
        }
        return works;
    }

    public void createWorkflowPath(WorkflowProcess process, WorkflowParticipant operator,
            UserTransaction ut, WorkflowCase workflowCase, WorkflowWork fromWork,
            WorkflowWork toWork, String batch, int type) throws WorkflowException {
        // Each path row carries the case id, which lets deleteWorkflowCase remove all paths of a
        // case in one statement.
        update(ut, new StringBuffer("INSERT INTO ").append(table("schema.path"))
                .append("(vc_caseid,vc_from_workid,vc_to_workid,vc_batch,int_type) VALUES(?,?,?,?,?)")
                .toString(),
            new Object[] { workflowCase.getUUID(), fromWork.getUUID(), toWork.getUUID(), batch,
                new Integer(type) });
    }

    /**
     * Return the physical name of a logical table.
     */
    private String table(String key) {
        // A null schema context makes every statement fail here with a NullPointerException, so
        // setSchemaContext must be called first.
        return schemaContext.getTableName(key);
    }

    /**
     * Append "AND column IN (?,...)" for the specified values, unless they are
     * <code>null</code>.
     */
    private void appendIn(StringBuffer sql, List params, String column, String[] values) {
        // Values {"A","B"} append " AND vc_state IN (?,?)" and add A then B to the parameters,
        // which keeps placeholders and values aligned.
        if (values == null)
            return;
        sql.append(" AND ").append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        sql.append(")");
    }

    /**
     * Prepare the statement on the transaction's connection and set its parameters.
     */
    private PreparedStatement prepare(UserTransaction ut, String sql, Object[] params)
            throws SQLException {
        // The statement runs on the transaction's connection and is returned open; the caller must
        // release it.
        PreparedStatement pstmt = ut.getStoreConnection().get().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            // JDBC parameter indexes start at 1, hence i + 1. A null binds as a VARCHAR null, a
            // Date as a Timestamp with the same milliseconds, and an Integer as an int. Any other
            // value is cast to String, so a parameter of another type fails with
            // ClassCastException.
            if (param == null)
                pstmt.setNull(i + 1, Types.VARCHAR);
            else if (param instanceof Date)
                pstmt.setTimestamp(i + 1, new Timestamp(((Date) param).getTime()));
            else if (param instanceof Integer)
                pstmt.setInt(i + 1, ((Integer) param).intValue());
            else
                pstmt.setString(i + 1, (String) param);
        }
        return pstmt;
    }

    /**
     * Execute an INSERT, UPDATE or DELETE.
     */
    private void update(UserTransaction ut, String sql, Object[] params) throws WorkflowException {
        PreparedStatement pstmt = null;
        try {
            pstmt = prepare(ut, sql, params);
            // The row count is ignored, so a statement that matches no rows passes silently.
            pstmt.executeUpdate();
        } catch (SQLException ex) {
            // An SQLException from either preparing or executing is wrapped; the finally block
            // releases the statement in both cases but leaves the connection open.
            throw new WorkflowException(ex);
        } finally {
            ConnUtils.cleanupNoThrow(pstmt);
        }
    }

    /**
     * Return the values of the first column of the query's rows.
     */
    private List queryIds(UserTransaction ut, String sql, Object[] params) throws WorkflowException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List ids = new ArrayList();
        try {
            pstmt = prepare(ut, sql, params);
            rs = pstmt.executeQuery();
            // Reads the first column as a string, whatever its SQL type, and keeps the query's row
            // order.
            while (rs.next())
                ids.add(rs.getString(1));
        } catch (SQLException ex) {
            throw new WorkflowException(ex);
        } finally {
            ConnUtils.cleanupNoThrow(rs);
            ConnUtils.cleanupNoThrow(pstmt);
        }
        return ids;
    }

    /**
     * Return the cases of a query on the case columns.
     */
    private List queryCases(UserTransaction ut, String sql, Object[] params)
            throws WorkflowException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List cases = new ArrayList();
        try {
            pstmt = prepare(ut, sql, params);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // Columns are read by name, so the SELECT must include these columns; the expiry
                // timestamp becomes a plain Date and stays null when the column is null.
                cases.add(new WorkflowCaseImpl(rs.getString("vc_caseid"),
                    rs.getString("vc_packageid"), rs.getString("vc_processid"),
                    rs.getString("vc_name"), rs.getString("vc_description"),
                    rs.getString("vc_participant"), rs.getString("vc_state"),
                    toDate(rs.getTimestamp("dt_expired")), rs.getString("vc_postpone")));
            }
        } catch (SQLException ex) {
            throw new WorkflowException(ex);
        } finally {
            ConnUtils.cleanupNoThrow(rs);
            ConnUtils.cleanupNoThrow(pstmt);
        }
        return cases;
    }

    /**
     * Return the works of a query on the work columns.
     *
     * @param workflowCase The case of all the works, or <code>null</code> to
     *  read the case of each from the store
     */
    private List queryWorks(UserTransaction ut, WorkflowCase workflowCase, String sql,
            Object[] params) throws WorkflowException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List rows = new ArrayList();
        try {
            pstmt = prepare(ut, sql, params);
            rs = pstmt.executeQuery();
            // All rows are copied out first, and the result set and statement are closed before
            // any case lookup. The lookups below therefore never run while this result set is
            // still open on the shared connection.
            while (rs.next()) {
                rows.add(new Object[] { rs.getString("vc_workid"), rs.getString("vc_caseid"),
                    rs.getString("vc_activityid"), rs.getString("vc_performer"),
                    rs.getString("vc_state"), toDate(rs.getTimestamp("dt_dispatch")) });
            }
        } catch (SQLException ex) {
            throw new WorkflowException(ex);
        } finally {
            ConnUtils.cleanupNoThrow(rs);
            ConnUtils.cleanupNoThrow(pstmt);
        }

        List works = new ArrayList();
        Map cases = new HashMap();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            WorkflowCase rowCase = workflowCase;
            // Without a given case, each distinct case id is queried once and kept in the map:
            // five works spread over two cases cost two case queries.
            if (rowCase == null) {
                rowCase = (WorkflowCase) cases.get(row[1]);
                if (rowCase == null) {
                    List found = queryCases(ut, new StringBuffer("SELECT ").append(CASE_COLUMNS)
                            .append(" FROM ").append(table("schema.case"))
                            .append(" WHERE vc_caseid=?").toString(), new Object[] { row[1] });
                    // A work whose case row is missing is left out of the result.
                    if (found.isEmpty())
                        continue;
                    rowCase = (WorkflowCase) found.get(0);
                    cases.put(row[1], rowCase);
                }
            }
            works.add(new WorkflowWorkImpl(rowCase, (String) row[0], (String) row[2],
                (String) row[3], (String) row[4], (Date) row[5]));
        }
        return works;
    }

    /**
     * Return a timestamp as a plain date.
     */
    private static Date toDate(Timestamp timestamp) {
        // Turns the Timestamp into a plain Date with the same millisecond time and passes null
        // through.
        return timestamp == null ? null : new Date(timestamp.getTime());
    }
}
