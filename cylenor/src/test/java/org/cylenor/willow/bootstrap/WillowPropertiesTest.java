/*
 * Checks the order in which WillowProperties finds its settings, running each case in a fresh JVM
 * because loading the settings sets system properties of the whole process. A readable
 * willow.config URL wins over the home's conf/willow.properties, and that file wins over built-in
 * defaults. Each child prints two system properties, which the parent compares as one string.
 */
package org.cylenor.willow.bootstrap;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WillowPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Child JVM: load the settings, print two of the system properties. */
    public static void main(String[] args) {
        // The call only triggers loading, and its result is ignored; the check is that the loaded
        // values end up as system properties.
        WillowProperties.getProperty("a");
        System.out.print(System.getProperty("a") + "," + System.getProperty("willow.naming.port"));
    }

    private String run(File home, String configUrl) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dwillow.home=" + home,
                "-Dwillow.config=" + configUrl, getClass().getName()).start();
        InputStream in = p.getInputStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole output
        // as one token; reading it before waitFor keeps the child from blocking on a full pipe.
        String out = new Scanner(in).useDelimiter("\\A").next();
        p.waitFor();
        return out;
    }

    @Test
    public void configUrlThenHomeFileThenDefaults() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "conf").mkdir();
        Files.write(new File(home, "conf/willow.properties").toPath(), "a=home\n".getBytes());
        File url = tmp.newFile("url.properties");
        Files.write(url.toPath(), "a=url\n".getBytes());
        String missing = new File(tmp.getRoot(), "none.properties").toURI().toString();

        // With both sources present, the URL file's a=url wins, and willow.naming.port stays unset
        // because a loaded file supplies it no default.
        assertEquals("url,null", run(home, url.toURI().toString()));
        assertEquals("home,null", run(home, missing));
        // With no URL file and no home file, a is unset and the naming port default 2126 shows up
        // as a system property.
        assertEquals("null,2126", run(tmp.newFolder("empty"), missing));
    }
}
