/*
 * Exercises ApplicationContext in two ways. A bare instance over a temporary folder is used for
 * attribute storage. One taken from a StandardContext started under a StandardEngine is used for
 * resource paths and logging. The second test points the willow.home and willow.schema system
 * properties at test values before start, and puts them back in a finally block after stop.
 */
package org.cylenor.willow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cylenor.willow.Logger;
import org.cylenor.willow.startup.WorkflowProperties;
import org.cylenor.willow.store.DatabaseLoader;
import org.cylenor.willow.util.StringManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void attributes() {
        // Built directly, not through a started context; only the attribute calls are used on it.
        ApplicationContext app = new ApplicationContext(tmp.getRoot().getPath(), new StandardContext());
        app.setAttribute("a", "1");
        // A second set under the same name replaces the value rather than failing.
        app.setAttribute("a", "2");
        assertEquals("2", app.getAttribute("a"));
        // Setting null acts as removal, so the following get returns null.
        app.setAttribute("a", null);
        assertNull(app.getAttribute("a"));
        try {
            // A null name is refused, and the message must equal the string that the core
            // package's StringManager resolves.
            app.setAttribute(null, "x");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(StringManager.getManager("org.cylenor.willow.core")
                    .getString("applicationContext.setAttribute.namenull"), e.getMessage());
        }
        // a read-only attribute outlives removal, replacement and clearing
        app.setAttribute("r", "1");
        // b gets the same value as r but no read-only mark, so clearAttributes removing it shows
        // that the mark, not the value, keeps r.
        app.setAttribute("b", "1");
        app.setAttributeReadOnly("r");
        app.setAttribute("r", "2");
        app.removeAttribute("r");
        app.clearAttributes();
        assertEquals("1", app.getAttribute("r"));
        assertNull(app.getAttribute("b"));
    }

    @Test
    public void resourcesAndLogOfAStartedContext() throws Exception {
        File dir = tmp.newFolder("app");
        // The one-byte jar under WEB-INF/lib is later expected to resolve inside the work path,
        // not the doc base.
        new File(dir, "WEB-INF/lib").mkdirs();
        Files.write(new File(dir, "WEB-INF/lib/t.jar").toPath(), new byte[] { 1 });
        File text = new File(dir, "a.txt");
        Files.write(text.toPath(), new byte[] { 1 });
        // Fills DatabaseRegistry from the configured database file before the context starts.
        DatabaseLoader.loadOnStartup("conf/willow-database.xml");
        final List<String> lines = new ArrayList<String>();
        StandardEngine engine = new StandardEngine();
        // Both log variants add to lines, so the test can read what ApplicationContext.log passed
        // on to the engine's logger.
        engine.setLogger(new Logger() {
            public void log(String message) {
                lines.add(message);
            }
            public void log(String message, Throwable throwable) {
                lines.add(message);
            }
        });
        StandardContext context = new StandardContext();
        context.setName("actest");
        context.setDocBase(dir.getPath());
        engine.addChild(context);
        // the work folder lies under willow.home: make that a temporary folder
        String schemaFile = WorkflowProperties.getSchemaContextFile();
        String home = System.getProperty("willow.home");
        String schema = System.getProperty("willow.schema");
        System.setProperty("willow.schema", schemaFile);
        System.setProperty("willow.home", tmp.newFolder("home").getPath());
        try {
            context.start();
            ApplicationContext app = context.getApplicationContext();
            // getRealPath maps a context path onto the doc base and gives null for a file that is
            // not there.
            assertEquals(text.getAbsolutePath(), app.getRealPath("/a.txt"));
            assertNull(app.getRealPath("/b.txt"));
            // The .. segment is normalised, so /x/../a.txt resolves to /a.txt.
            assertEquals(text.getAbsolutePath(), app.getResource("/x/../a.txt").getPath());
            // Resources under WEB-INF/lib resolve to the copy in the context's work path.
            assertEquals(new File(context.getWorkPath(), "WEB-INF/lib/t.jar").getAbsolutePath(),
                    app.getResource("/WEB-INF/lib/t.jar").getPath());
            // A path that climbs above the root yields null rather than a file outside the doc
            // base.
            assertNull(app.getResource("/../a.txt"));
            try {
                // A path without a leading slash is rejected as malformed.
                app.getResource("a.txt");
                fail();
            } catch (MalformedURLException e) {
                // expected
            }
            app.log("hello");
            // The message arrives prefixed with the context's log name.
            assertEquals(context.logName() + "hello", lines.get(lines.size() - 1));
        } finally {
            context.stop();
            System.setProperty("willow.home", home);
            System.setProperty("willow.schema", schema);
        }
    }
}
