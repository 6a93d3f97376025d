package org.cylenor.willow.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Hashtable;

import org.cylenor.willow.bootstrap.Bootstrap;
import org.cylenor.willow.core.StandardNamingServer;
import org.cylenor.willow.core.StandardServer;
import org.cylenor.willow.core.StandardService;
import org.cylenor.workflow.WorkflowException;
import org.cylenor.workflow.client.ObjectClient;
import org.cylenor.workflow.client.SerialClient;
import org.cylenor.workflow.client.serial.model.SerialPackage;
import org.cylenor.workflow.client.serial.model.SerialService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote client through the naming server and the local client, on a server of this JVM.
 */
public class ClientTest {

    private static final String USER = "client-user";

    private static StandardServer server;

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Bootstrap.createServer();
        port = startOnFreePort(server);
        // The rows must exist before any client logs in, because login is checked against this
        // table; the second user is kept apart for testServiceRefusesUser, which changes its
        // password.
        sql("INSERT INTO wf_participant (vc_uuid, vc_name, vc_password) VALUES (?, 'Client', 'pw')", USER);
        sql("INSERT INTO wf_participant (vc_uuid, vc_name, vc_password) VALUES (?, 'Moved', 'pw')", USER + "2");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        try {
            // After stop the naming port must refuse connections: a successful connect reaches
            // fail, while the expected ConnectException ends the check.
            new Socket("localhost", port).close();
            fail("naming port open after stop");
        } catch (ConnectException e) {
            // expected
        }
    }

    /**
     * Start the server with its naming server on a free port, and return the port.
     */
    static int startOnFreePort(StandardServer server) throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed before start so the naming
        // server can bind that same number.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        ((StandardNamingServer) ((StandardService) server.findServices()[0]).getNamingServer()).setPort(port);
        server.start();
        return port;
    }

    static void sql(String sql, String id) throws Exception {
        // The connection settings come from the store.url, store.userName and store.password
        // system properties, so they must name the database the server uses; each statement must
        // have exactly one parameter, which is bound to id.
        Connection conn = DriverManager.getConnection(System.getProperty("store.url"),
                System.getProperty("store.userName"), System.getProperty("store.password"));
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, id);
        pstmt.execute();
        conn.close();
    }

    static Hashtable env(String url, String user, String password) {
        Hashtable env = new Hashtable();
        // A null url leaves workflow.client.provider.url out, which testLocalClient uses to check
        // that a local client works with no provider URL at all.
        if (url != null)
            env.put("workflow.client.provider.url", url);
        env.put("workflow.client.security.principal", user);
        env.put("workflow.client.security.credentials", password);
        return env;
    }

    private static SerialClient remote(String user, String password) throws Exception {
        return new SerialClientImpl(env("workflow://localhost:" + port, user, password));
    }

    @Test
    public void testRemoteSession() throws Exception {
        SerialClient client = remote(USER, "pw");
        assertNotNull(client.getSessionID());
        client.setMaxInactiveInterval(60);
        assertEquals(60, client.getMaxInactiveInterval());
        client.keepAlive();
        client.setMaxInactiveInterval(1);
        // The wait runs a little past twice the one-second limit, so the session has gone past its
        // inactive interval before the next keepAlive.
        Thread.sleep(2100);
        try {
            client.keepAlive();
            fail("expired session kept alive");
        } catch (WorkflowException e) {
            // The server's refusal arrives as the cause of the WorkflowException, so the message
            // is checked there and not on the outer exception.
            assertTrue(e.getCause().getMessage().indexOf("Session invalid or expired") >= 0);
        }
        client = remote(USER, "pw");
        client.disconnect();
        try {
            client.findServices();
            fail("disconnected session used");
        } catch (WorkflowException e) {
            assertTrue(e.getCause().getMessage().indexOf("Session invalid or expired") >= 0);
        }
        // One known user with a wrong password and one unknown user; both logins must fail already
        // in the SerialClientImpl constructor.
        String[][] refused = { { USER, "wrong" }, { "client-nobody", "pw" } };
        for (int i = 0; i < refused.length; i++) {
            try {
                remote(refused[i][0], refused[i][1]);
                fail("login of " + refused[i][0] + " accepted");
            } catch (WorkflowException e) {
                // expected
            }
        }
    }

    @Test
    public void testRemoteService() throws Exception {
        SerialClient client = remote(USER, "pw");
        SerialService service = client.findService("example");
        // The remote client hands out the stub class rather than a server-side object, and the
        // same holds for the case database below.
        assertTrue(service instanceof SerialServiceImpl_Stub);
        assertEquals("example", service.getName());
        SerialService[] services = client.findServices();
        assertEquals(1, services.length);
        assertEquals("example", services[0].getName());
        assertNull(client.findService("nosuch"));
        SerialPackage pkg = service.findPackage("example");
        assertEquals("leave", pkg.findProcess("leave").getUUID());
        assertEquals("example", pkg.findProcess("leave").getPackageId());
        assertNull(service.findPackage("nothing"));
        assertEquals("Client", service.getUserDatabase().findParticipant(USER).getName());
        assertNull(service.getUserDatabase().findParticipant("client-nobody"));
        assertTrue(service.getCaseDatabase() instanceof SerialCaseDatabaseImpl_Stub);
        client.disconnect();
    }

    @Test
    public void testLocalClient() throws Exception {
        // Both an explicit local:/Willow URL and no URL at all must reach the engine named Willow.
        String[] urls = { "local:/Willow", null };
        for (int i = 0; i < urls.length; i++) {
            ObjectClient client = new ObjectClientImpl(env(urls[i], USER, "pw"));
            assertEquals(USER, client.getSession().getParticipant().getUUID());
            assertEquals("example", client.findService("example").getName());
            assertNull(client.findService("nothing"));
            assertEquals(1, client.findServices().length);
            client.disconnect();
        }
        try {
            new ObjectClientImpl(env("local:/Willow", USER, "wrong"));
            fail("wrong password accepted");
        } catch (WorkflowException e) {
            // expected
        }
        try {
            // Nosuch names no engine, so building the client must throw rather than give a client
            // without services.
            new ObjectClientImpl(env("local:/Nosuch", USER, "pw"));
            fail("client built for an engine that no service has");
        } catch (WorkflowException e) {
            // expected
        }
    }

    @Test
    public void testServiceRefusesUser() throws Exception {
        // Both clients log in before the password changes. Afterwards their sessions still work,
        // but findServices returns an empty array and findService throws, so the service checks
        // the user against its database on each call, not only at login.
        ObjectClient local = new ObjectClientImpl(env(null, USER + "2", "pw"));
        SerialClient client = remote(USER + "2", "pw");
        sql("UPDATE wf_participant SET vc_password = 'changed' WHERE vc_uuid = ?", USER + "2");
        assertEquals(0, client.findServices().length);
        assertEquals(0, local.findServices().length);
        try {
            local.findService("example");
            fail("local service accepted a user its database refuses");
        } catch (WorkflowException e) {
            // expected
        }
        try {
            client.findService("example");
            fail("remote service accepted a user its database refuses");
        } catch (WorkflowException e) {
            // expected
        }
    }
}
