/*
 * Builds the server through Bootstrap, moves its naming server onto a free port, starts it and
 * checks what the bootstrap wired together. It checks the engine name, a realm that points back to
 * that engine, the "example" context registered with the naming server and holding the "leave"
 * process, and a naming port that accepts connections. The server is stopped in a finally block,
 * so a failed assertion does not leave the port bound for later tests.
 */
package org.cylenor.willow.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.cylenor.willow.Engine;
import org.cylenor.willow.ServerFactory;
import org.cylenor.willow.core.StandardContext;
import org.cylenor.willow.core.StandardNamingServer;
import org.cylenor.willow.core.StandardServer;
import org.cylenor.willow.core.StandardService;
import org.cylenor.willow.store.UserDatabaseRealm;
import org.junit.Test;

public class BootstrapTest {

    @Test
    public void createServerJoinsAndStartsTheHome() throws Exception {
        StandardServer server = Bootstrap.createServer();
        assertSame(server, ServerFactory.getServer());
        StandardService service = (StandardService) server.findServices()[0];
        StandardNamingServer namingServer = (StandardNamingServer) service.getNamingServer();
        // Port 0 asks the system for any free port; the socket is closed before start so that the
        // naming server can bind the same number.
        ServerSocket free = new ServerSocket(0);
        namingServer.setPort(free.getLocalPort());
        free.close();
        server.start();
        try {
            Engine engine = service.getEngine();
            assertEquals("Willow", engine.getName());
            assertTrue(engine.getRealmDatabase() instanceof UserDatabaseRealm);
            assertSame(engine, ((UserDatabaseRealm) engine.getRealmDatabase()).getEngine());
            StandardContext example = (StandardContext) engine.findChild("example");
            assertSame(example, namingServer.findWorkflowService("example"));
            assertNotNull(example.findPackage("example").findWorkflowProcess("leave"));
            // The connect succeeds only if the naming server is listening on the chosen port once
            // start returns.
            new Socket("localhost", namingServer.getPort()).close();
        } finally {
            server.stop();
        }
    }
}
