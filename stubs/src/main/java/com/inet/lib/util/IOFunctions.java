/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File and stream helpers. */
public class IOFunctions {

    /**
     * Copies a file, replacing the target.
     * @param source the file to copy
     * @param target the new file
     * @throws IOException if it fails
     */
    public static void copy( File source, File target ) throws IOException {
        Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }

    /**
     * Reads a stream to its end without closing it.
     * @param in the stream
     * @return the bytes
     * @throws IOException if it fails
     */
    public static byte[] readBytes( InputStream in ) throws IOException {
        return in.readAllBytes();
    }
}
