/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.websocket;

/** An event sent to a client: {"event": name, "data": data}. */
public class WebSocketEventData {

    private final String event;

    private final Object data;

    public WebSocketEventData( String event, Object data ) {
        this.event = event;
        this.data = data;
    }
}
