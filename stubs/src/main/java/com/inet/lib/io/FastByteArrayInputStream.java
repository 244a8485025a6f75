/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.io;

import java.io.ByteArrayInputStream;

/** An input stream over a byte array. */
public class FastByteArrayInputStream extends ByteArrayInputStream {

    public FastByteArrayInputStream( byte[] buf ) {
        super( buf );
    }
}
