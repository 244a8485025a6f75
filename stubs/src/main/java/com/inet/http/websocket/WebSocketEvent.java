/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.websocket;

import java.io.IOException;

/**
 * An event that a client sends over the websocket; its data is read into T.
 * @param <T> the type of the event's data
 */
public abstract class WebSocketEvent<T> {

    /**
     * @return the name the client sends as "event"
     */
    public abstract String getEventName();

    /**
     * Handles one event of a client.
     * @param handler the handler
     * @param connection the sending connection
     * @param data the event's data
     * @throws IOException if it fails
     */
    public abstract void handle( WebSocketEventHandler handler, WebsocketConnection connection, T data ) throws IOException;
}
