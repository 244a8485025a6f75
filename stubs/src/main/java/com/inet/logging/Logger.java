/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.logging;

/** Writes to standard error; debug only with the setting log.debug=true. */
public class Logger {

    private final String name;

    Logger( String name ) {
        this.name = name;
    }

    public void debug( String message ) {
        if( Boolean.getBoolean( "log.debug" ) ) {
            System.err.println( "[" + name + "] " + message );
        }
    }

    public void error( Throwable th ) {
        System.err.println( "[" + name + "] " + th );
        if( Boolean.getBoolean( "log.debug" ) ) {
            th.printStackTrace();
        }
    }
}
