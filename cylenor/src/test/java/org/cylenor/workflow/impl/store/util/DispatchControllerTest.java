/*
 * Drives DispatchController against a StandardContext that is started once per class over a
 * package written at setup. The package has one process per join type, plus a LOOP process whose
 * third transition leads from j back to b. Each test opens a UserTransaction on the case
 * database's store in begin and rolls it back in end. The helpers start a case, create and
 * pre-dispatch a work, dispatch a finished work, and list or count rows. The tests then assert how
 * many j works exist in each state after each branch is done.
 */
package org.cylenor.workflow.impl.store.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.cylenor.willow.core.StandardContext;
import org.cylenor.willow.store.DatabaseLoader;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.runtime.WorkflowCase;
import org.cylenor.workflow.runtime.WorkflowWork;
import org.cylenor.workflow.store.persistent.UserTransaction;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.xpdl.WorkflowProcess;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The join dispatch through DispatchController on a started context. Process X of the test
 * package has activities a, b, c and j, where j joins with type X; each test rolls back.
 */
public class DispatchControllerTest {

    /**
     * Class-level rule, so the folder outlives every test and holds the package for the shared
     * context.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests; started in startContext and stopped in stopContext.
     */
    private static StandardContext context;

    private static SpiCaseDatabase db;

    /**
     * Per-test transaction that every database call and count query runs in.
     */
    private UserTransaction ut;

    private WorkflowProcess process;

    private WorkflowCase wcase;

    @BeforeClass
    public static void startContext() throws Exception {
        DatabaseLoader.loadOnStartup("conf/willow-database.xml");
        File packages = new File(tmp.getRoot(), "WEB-INF/packages");
        packages.mkdirs();
        StringBuffer xpdl = new StringBuffer("<Package Id='jt' Name='Joins'><WorkflowProcesses>");
        String[] types = { "AND", "XOR", "OR", "ROUTE", "INSTANCE_AND", "INSTANCE_XOR", "WEIGHT" };
        // Runs one step past the end of types: for i equal to types.length the type falls back to
        // OR and the process is named LOOP, giving eight processes.
        for (int i = 0; i <= types.length; i++) {
            String type = i < types.length ? types[i] : "OR";
            xpdl.append("<WorkflowProcess Id='").append(i < types.length ? type : "LOOP")
                .append("'><Activities><Activity Id='a'/><Activity Id='b'/><Activity Id='c'/>")
                .append("<Activity Id='j' Name='Join'><Performer> boss </Performer>")
                .append("<TransitionRestrictions><TransitionRestriction><Join Type='").append(type)
                .append("'/></TransitionRestriction></TransitionRestrictions></Activity>")
                .append("</Activities><Transitions><Transition Id='t1' From='a' To='j'/>")
                .append("<Transition Id='t2' From='b' To='j'/><Transition Id='t3' ")
                .append(i < types.length ? "From='c' To='j'/>" : "From='j' To='b'/>")
                .append("</Transitions></WorkflowProcess>");
        }
        FileOutputStream out = new FileOutputStream(new File(packages, "test.xpdl"));
        // The package sits at WEB-INF/packages/test.xpdl, so the doc base set below is the
        // temporary root, two levels up.
        out.write(xpdl.append("</WorkflowProcesses></Package>").toString().getBytes("UTF-8"));
        out.close();
        context = new StandardContext();
        context.setName("jointest");
        context.setDocBase(packages.getParentFile().getParent());
        context.start();
        // The started context's case database, used by every helper and test.
        db = context.getCaseDatabase();
    }

    @AfterClass
    public static void stopContext() throws Exception {
        context.stop();
    }

    @Before
    public void begin() throws Exception {
        ut = new UserTransaction(db.getStore());
    }

    @After
    public void end() {
        // Rolling back discards every case, work and path the test wrote.
        ut.rollback();
    }

    private void start(String packageId, String processId) throws Exception {
        // Sets the process and wcase fields that all other helpers read, so each test calls start
        // first.
        process = context.findPackage(packageId).findWorkflowProcess(processId);
        // The value returned by createWorkflowCase is passed straight to findWorkflowCase to load
        // the case.
        wcase = db.findWorkflowCase(process, null, ut,
            db.createWorkflowCase(process, null, ut, "jt-user", "case", null, null, null));
    }

    /** A NEW work of the activity, as a case's start or a branch. */
    private WorkflowWork work(String activityId) throws Exception {
        WorkflowWork work = db.findWorkflowWork(process, null, ut, wcase, db.createWorkflowWork(
            process, null, ut, wcase, process.findWorkflowActivity(activityId), null, new Date()));
        // execute_dispatchIfNecessary runs on each new work; done later calls execute_dispatch
        // once the branch is finished.
        DispatchController.execute_dispatchIfNecessary(context, process, null, db, ut, work);
        return work;
    }

    private void done(WorkflowWork work) throws Exception {
        // Dispatches the finished work along its transitions, which is where the join at j is
        // reached.
        DispatchController.execute_dispatch(context, process, null, db, ut, work);
    }

    private List works(String activityId, String state) throws Exception {
        // A null state lists the activity's works in every state; otherwise only works in that one
        // state are listed.
        return db.findWorkflowWorks(process, null, ut, wcase, activityId,
            state == null ? null : new String[] { state });
    }

    private int count(String sql, String arg) throws Exception {
        // Runs on the transaction's own connection, so it sees rows that are not yet committed.
        PreparedStatement pstmt = ut.getStoreConnection().get().prepareStatement(sql);
        pstmt.setString(1, arg);
        ResultSet rs = pstmt.executeQuery();
        rs.next();
        int n = rs.getInt(1);
        pstmt.close();
        return n;
    }

    /**
     * Counts wf_path rows whose given column holds the uuid of the first work in the list.
     */
    private int paths(String column, List works) throws Exception {
        return count("SELECT COUNT(*) FROM wf_path WHERE " + column + "=?",
            ((WorkflowWork) works.get(0)).getUUID());
    }

    @Test
    public void andJoinDispatchesAfterTheLastBranch() throws Exception {
        start("jt", "AND");
        WorkflowWork a = work("a");
        WorkflowWork b = work("b");
        WorkflowWork c = work("c");
        done(a);
        done(b);
        // After two of the three branches the join work exists but stays CREATED.
        assertEquals(1, works("j", WorkflowWork.STATE_CREATED).size());
        done(c);
        List join = works("j", WorkflowWork.STATE_NEW);
        assertEquals(1, join.size());
        // One j work in any state, so the last branch completed the waiting work instead of adding
        // another.
        assertEquals(1, works("j", null).size());
        // Each of a, b and c leaves one path row pointing to the join work.
        assertEquals(3, paths("vc_to_workid", join));
        assertEquals("boss", ((WorkflowWork) join.get(0)).getPerformer());
        // The join work takes boss from its Performer element with the spaces trimmed; the start
        // work a takes the case's user.
        assertEquals("jt-user", a.getPerformer());
    }

    @Test
    public void orJoinWaitsOnlyForOpenBranches() throws Exception {
        start("jt", "OR");
        WorkflowWork a = work("a");
        WorkflowWork b = work("b");
        done(a);
        // Only a and b have works, so the join waits for b but not for c.
        assertEquals(1, works("j", WorkflowWork.STATE_CREATED).size());
        done(b);
        assertEquals(1, works("j", WorkflowWork.STATE_NEW).size());
        assertEquals(1, works("j", null).size());
    }

    @Test
    public void xorJoinTakesTheFirstBranchAndRouteJoinEveryArrival() throws Exception {
        start("jt", "XOR");
        WorkflowWork a = work("a");
        WorkflowWork b = work("b");
        done(a);
        assertEquals(1, works("j", WorkflowWork.STATE_NEW).size());
        done(b);
        assertEquals(1, works("j", null).size());
        // The late branch b leaves no wf_path row from its work.
        assertEquals(0, paths("vc_from_workid", works("b", null)));

        start("jt", "ROUTE");
        done(work("a"));
        done(work("b"));
        // ROUTE gives each arriving branch its own NEW j work: two branches make two.
        assertEquals(2, works("j", WorkflowWork.STATE_NEW).size());
    }

    @Test
    public void instanceJoins() throws Exception {
        // i is 0 for INSTANCE_AND and 1 for INSTANCE_XOR, so after a1 the test expects no NEW j
        // work for AND and one for XOR.
        for (int i = 0; i < 2; i++) {
            start("jt", i == 0 ? "INSTANCE_AND" : "INSTANCE_XOR");
            WorkflowWork a1 = work("a");
            WorkflowWork a2 = work("a");
            done(a1);
            assertEquals(i, works("j", WorkflowWork.STATE_NEW).size());
            done(a2);
            // With both instances of a done, each variant holds exactly one NEW j work.
            assertEquals(1, works("j", WorkflowWork.STATE_NEW).size());
            assertEquals(1, works("j", null).size());
        }
    }

    @Test
    public void loopRaisesTheBatchNumber() throws Exception {
        start("jt", "LOOP");
        done(work("a"));
        // Each step takes the NEW work that the previous dispatch created: a to j, j to b, b back
        // to j, then j to b again.
        done((WorkflowWork) works("j", WorkflowWork.STATE_NEW).get(0));
        done((WorkflowWork) works("b", WorkflowWork.STATE_NEW).get(0));
        done((WorkflowWork) works("j", WorkflowWork.STATE_NEW).get(0));
        // The loop ran through b twice: two works exist, and only the last is still NEW.
        assertEquals(2, works("b", null).size());
        assertEquals(1, works("b", WorkflowWork.STATE_NEW).size());
        // The second pass through j is recorded in wf_activity_dispatch with batch number 2 and
        // the dispatched flag TRUE.
        assertEquals(1, count("SELECT COUNT(*) FROM wf_activity_dispatch WHERE vc_caseid=?"
            + " AND vc_activityid='j' AND int_batchNo=2 AND vc_disp_flag='TRUE'", wcase.getUUID()));
    }

    @Test
    public void unroutedJoinTypeFails() throws Exception {
        // The test expects dispatching into a WEIGHT join to throw WorkflowException.
        start("jt", "WEIGHT");
        try {
            done(work("a"));
            fail("WEIGHT join dispatched");
        } catch (WorkflowException e) {
            // expected
        }
    }
}
