/*
 * Pins FileUtils path handling: normalize resolves ".." segments and turns backslashes into
 * slashes, while getName and getExtenstion split the last segment at its final dot.
 */
package com.bellalio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void normalizeResolvesParentSegments() {
        assertEquals("/b/c", FileUtils.normalize("/a/../b/c"));
        assertEquals("/c", FileUtils.normalize("\\a\\b\\..\\..\\c"));
        // A ".." that climbs above the root gives null rather than a path.
        assertNull(FileUtils.normalize("/../a"));
        assertEquals("c", FileUtils.normalize("a/b/../../c"));
    }

    @Test
    public void nameAndExtension() {
        // The dot in the folder name "d.x" must not be taken as the start of the extension.
        String file = "d.x" + File.separator + "f.tar.gz";
        assertEquals("f.tar", FileUtils.getName(file));
        assertEquals(".gz", FileUtils.getExtenstion(file));
        assertEquals("f", FileUtils.getName("d.x" + File.separator + "f"));
        assertEquals("", FileUtils.getExtenstion("f"));
        assertEquals("f.tar", FileUtils.getName("f.tar.gz"));
    }
}
