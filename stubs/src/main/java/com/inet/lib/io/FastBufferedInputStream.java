/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/** A buffered input stream. */
public class FastBufferedInputStream extends BufferedInputStream {

    public FastBufferedInputStream( InputStream in ) {
        super( in );
    }
}
