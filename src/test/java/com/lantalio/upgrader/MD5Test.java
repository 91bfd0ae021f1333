/*
 * Checks that the MD5 helper gives the same lowercase hex digest of "abc" for a byte array, a File
 * and a path string. It also checks that the helper returns null for a path whose file has been
 * deleted.
 */
package com.lantalio.upgrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MD5Test {

    @Test
    public void digestsBytesAndFilesAsLowercaseHex() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                MD5.getMessageDigest("abc".getBytes(StandardCharsets.UTF_8)));
        File f = File.createTempFile("md5", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5(f));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5(f.getPath()));
        f.delete();
        assertNull(MD5.getMD5(f.getPath()));
    }
}
