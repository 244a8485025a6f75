/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.websocket;

/** Told when a websocket connection opens or closes. */
public interface WebSocketConnectionListener {

    void connectionOpened( String pollingId );

    void connectionClosed( String pollingId );
}
