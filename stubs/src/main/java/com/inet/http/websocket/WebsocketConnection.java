/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.websocket;

import java.util.Locale;
import java.util.function.Consumer;

/** One websocket connection of a client. */
public class WebsocketConnection {

    private final String pollingId;

    private final Locale locale;

    private final Consumer<String> sender;

    /**
     * @param pollingId the id of the connection
     * @param locale the client's locale
     * @param sender sends a text to the client
     */
    public WebsocketConnection( String pollingId, Locale locale, Consumer<String> sender ) {
        this.pollingId = pollingId;
        this.locale = locale;
        this.sender = sender;
    }

    public String getPollingID() {
        return pollingId;
    }

    Locale getLocale() {
        return locale;
    }

    synchronized void send( String text ) {
        sender.accept( text );
    }
}
