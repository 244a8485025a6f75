/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.logging;

/** Gives the loggers. */
public class LogManager {

    public static Logger getLogger( String name ) {
        return new Logger( name );
    }
}
