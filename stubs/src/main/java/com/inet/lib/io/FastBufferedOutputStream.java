/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/** A buffered output stream. */
public class FastBufferedOutputStream extends BufferedOutputStream {

    public FastBufferedOutputStream( OutputStream out ) {
        super( out );
    }
}
