/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http;

/** An error whose message is shown to the user as it is. */
public class ClientMessageException extends RuntimeException {

    public ClientMessageException( String message ) {
        super( message );
    }
}
