/*
 * Runs the "leave" process of the "example" service through the remote case database, using one
 * SerialClientImpl session shared by all the tests. It covers creating and finding cases, and
 * accepting and dispatching from "apply" to "approve" until the case is COMPLETED. It also covers
 * suspend, resume, cancel and delete, then revert and fetch, and the refusal of unknown users and
 * processes. OTHER is inserted to show that only a work's performer may act on it. Works are
 * located by scanning the first page of live works, not by id.
 */
package org.cylenor.willow.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;

import org.cylenor.willow.bootstrap.Bootstrap;
import org.cylenor.willow.core.StandardServer;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.SerialClient;
import org.cylenor.workflow.client.serial.model.SerialCase;
import org.cylenor.workflow.client.serial.model.SerialCaseDatabase;
import org.cylenor.workflow.client.serial.model.SerialParticipant;
import org.cylenor.workflow.client.serial.model.SerialProcess;
import org.cylenor.workflow.client.serial.model.SerialService;
import org.cylenor.workflow.client.serial.model.SerialWork;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote case database through SerialClientImpl and the stub, on a server of this JVM.
 */
public class SerialCaseDatabaseImplTest {

    private static final String USER = "scdb-user";

    private static final String OTHER = "scdb-other";

    /**
     * ME is passed as the participant a case is created for and whose work lists are read; its id
     * is USER.
     */
    private static final SerialParticipant ME = new SerialParticipant(USER, "Scdb");

    private static StandardServer server;

    private static SerialClient client;

    private static SerialCaseDatabase cases;

    private static SerialProcess process;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Bootstrap.createServer();
        int port = ClientTest.startOnFreePort(server);
        ClientTest.sql("INSERT INTO wf_participant (vc_uuid, vc_name, vc_password) VALUES (?, 'Scdb', 'pw')", USER);
        ClientTest.sql("INSERT INTO wf_participant (vc_uuid, vc_name, vc_password) VALUES (?, 'Other', 'pw')", OTHER);
        client = new SerialClientImpl(ClientTest.env("workflow://localhost:" + port, USER, "pw"));
        SerialService service = client.findService("example");
        cases = service.getCaseDatabase();
        process = service.findPackage("example").findProcess("leave");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        client.disconnect();
        server.stop();
    }

    /**
     * Return the open work of the activity in the case, through the list of all cases or of the case.
     */
    private static SerialWork work(SerialCase serialCase, String activityId, boolean ofCase) throws Exception {
        // Only page 1 is read; a null result means the work is not listed, as happens for a
        // suspended case in testSuspendResumeCancelDelete.
        List works = ofCase ? cases.getLiveWorkList(USER, process, serialCase, ME, 1)
            : cases.getLiveWorkList(USER, process, ME, 1);
        for (int i = 0; i < works.size(); i++) {
            SerialWork work = (SerialWork) works.get(i);
            // Matching both the case and the activity id picks this test's work even when other
            // tests have left open works for the same user.
            if (work.getCaseId().equals(serialCase.getUUID()) && work.getActivityId().equals(activityId))
                return work;
        }
        return null;
    }

    /**
     * Each call must throw WorkflowException; if it returns, fail(call) names the call that got
     * through, and its AssertionError is not caught by the WorkflowException catch. "user" creates
     * a case for an unknown participant id, and any unmatched value lists cases of a process
     * "nope" that the package lacks.
     */
    private static void assertRefused(SerialCase serialCase, String call) throws Exception {
        try {
            if (call.equals("suspend"))
                cases.suspendLiveCase(USER, process, serialCase);
            else if (call.equals("resume"))
                cases.resumeLiveCase(USER, process, serialCase);
            else if (call.equals("cancel"))
                cases.cancelLiveCase(USER, process, serialCase);
            else if (call.equals("user"))
                cases.createLiveCase("scdb-nobody", process, ME, null, "x");
            else
                cases.getLiveCaseList(USER, new SerialProcess("example", "nope", "x"), ME);
            fail(call);
        } catch (WorkflowException expected) {
        }
    }

    @Test
    public void testCaseRunsToCompletion() throws Exception {
        // The expiry is cut to whole seconds and set one day ahead, so the exact millisecond
        // comparison below holds even if the store keeps no fractions of a second.
        Date expired = new Date(System.currentTimeMillis() / 1000 * 1000 + 86400000L);
        String caseId = cases.createLiveCase(USER, process, ME, expired, "two days", "leave-1", "P1");
        SerialCase serialCase = cases.findLiveCase(USER, process, caseId);
        assertEquals("LIVE", serialCase.getState());
        assertEquals("leave-1", serialCase.getName());
        assertEquals("two days", serialCase.getDescription());
        assertEquals("P1", serialCase.getPostpone());
        assertEquals(expired.getTime(), serialCase.getExpired().getTime());
        assertEquals(USER, serialCase.getParticipant());
        assertEquals(caseId, cases.findLiveCase(USER, process, serialCase.getPrimaryKey()).getUUID());
        assertTrue(contains(cases.getLiveCaseList(USER, process, ME), caseId));

        SerialWork apply = work(serialCase, "apply", false);
        assertEquals("NEW", apply.getState());
        // A NEW work cannot be dispatched before it is accepted; accept and dispatch report a
        // refusal by returning false instead of throwing.
        assertFalse(cases.dispatch(USER, apply));
        // only the work's performer may act on it
        assertFalse(cases.accept(OTHER, apply));
        assertTrue(cases.accept(USER, apply));
        assertFalse(cases.dispatch(OTHER, apply));
        // Accept is refused once the work is ACCEPTED, and a second dispatch is refused after the
        // work has moved on.
        assertFalse(cases.accept(USER, apply));
        assertTrue(cases.dispatch(USER, apply));
        assertFalse(cases.dispatch(USER, apply));
        // Dispatching apply created the approve work; dispatching approve completes the case,
        // which then drops out of the live case list.
        SerialWork approve = work(serialCase, "approve", true);
        assertTrue(cases.accept(USER, approve));
        assertTrue(cases.dispatch(USER, approve));

        assertEquals("COMPLETED", cases.findLiveCase(USER, process, caseId).getState());
        assertEquals("COMPLETED", cases.findLiveWork(USER, process, serialCase, approve.getUUID()).getState());
        assertEquals(0, cases.getLiveWorkList(USER, process, serialCase, ME, 1).size());
        assertFalse(contains(cases.getLiveCaseList(USER, process, ME), caseId));
    }

    @Test
    public void testSuspendResumeCancelDelete() throws Exception {
        SerialCase serialCase = cases.findLiveCase(USER, process,
                cases.createLiveCase(USER, process, ME, null, "to cancel"));
        SerialWork apply = work(serialCase, "apply", true);
        // A LIVE case cannot be resumed; while it is suspended its work is missing from the live
        // list and accept is refused until the case is resumed.
        assertRefused(serialCase, "resume");
        cases.suspendLiveCase(USER, process, serialCase);
        assertEquals("SUSPENDED", cases.findLiveCase(USER, process, serialCase.getUUID()).getState());
        assertTrue(contains(cases.getLiveCaseList(USER, process, ME), serialCase.getUUID()));
        assertNull(work(serialCase, "apply", true));
        assertFalse(cases.accept(USER, apply));
        assertRefused(serialCase, "suspend");
        cases.resumeLiveCase(USER, process, serialCase);
        assertTrue(cases.accept(USER, apply));
        // Cancelling also cancels the open work, a cancelled case cannot be cancelled again, and
        // delete removes both, so the finds return null.
        cases.cancelLiveCase(USER, process, serialCase);
        assertEquals("CANCELLED", cases.findLiveCase(USER, process, serialCase.getUUID()).getState());
        assertEquals("CANCELLED", cases.findLiveWork(USER, process, serialCase, apply.getUUID()).getState());
        assertRefused(serialCase, "cancel");
        cases.deleteLiveCase(USER, process, serialCase);
        assertNull(cases.findLiveCase(USER, process, serialCase.getUUID()));
        assertNull(cases.findLiveWork(USER, process, serialCase, apply.getUUID()));
    }

    @Test
    public void testRevertAndFetch() throws Exception {
        SerialCase serialCase = cases.findLiveCase(USER, process,
                cases.createLiveCase(USER, process, ME, null, "to revert", "leave-3"));
        SerialWork apply = work(serialCase, "apply", true);
        // Reverting apply while it is still NEW is refused.
        assertFalse(cases.revert(USER, apply));
        cases.accept(USER, apply);
        cases.dispatch(USER, apply);
        SerialWork approve = work(serialCase, "approve", true);
        // Fetch pulls the dispatched apply back: approve becomes FETCHED and apply is ACCEPTED
        // again, so apply can be dispatched a second time, which creates a new approve work.
        assertTrue(cases.fetch(USER, apply));
        assertEquals("FETCHED", cases.findLiveWork(USER, process, serialCase, approve.getUUID()).getState());
        assertEquals("ACCEPTED", cases.findLiveWork(USER, process, serialCase, apply.getUUID()).getState());
        cases.dispatch(USER, apply);
        approve = work(serialCase, "approve", true);
        // Reverting approve succeeds only once and marks it REVERTED. It opens a fresh NEW apply
        // work for USER, after which fetching the old apply is refused.
        assertTrue(cases.revert(USER, approve));
        assertFalse(cases.revert(USER, approve));
        assertFalse(cases.fetch(USER, apply));
        assertEquals("REVERTED", cases.findLiveWork(USER, process, serialCase, approve.getUUID()).getState());
        SerialWork again = work(serialCase, "apply", true);
        assertEquals("NEW", again.getState());
        assertEquals(USER, again.getPerformer());
    }

    @Test
    public void testUnknownUserAndProcess() throws Exception {
        assertRefused(null, "user");
        assertRefused(null, "process");
    }

    /**
     * Compares the case ids one by one; an empty list gives false.
     */
    private static boolean contains(List serialCases, String caseId) {
        for (int i = 0; i < serialCases.size(); i++) {
            if (((SerialCase) serialCases.get(i)).getUUID().equals(caseId))
                return true;
        }
        return false;
    }
}
