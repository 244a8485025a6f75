/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.websocket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** Sends events to the connected clients and hands their events to the registered WebSocketEvents. */
public class WebSocketEventHandler {

    private static final WebSocketEventHandler INSTANCE = new WebSocketEventHandler();

    private static final Gson GSON = new Gson();

    private final Map<String, WebsocketConnection> connections = new ConcurrentHashMap<>();

    private final List<WebSocketConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static WebSocketEventHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Sends an event to one connection; the supplier runs in that connection's locale.
     * @param pollingId the connection
     * @param supplier gives the event, null sends nothing
     */
    public void sendEvent( String pollingId, Supplier<WebSocketEventData> supplier ) {
        WebsocketConnection connection = connections.get( pollingId );
        if( connection == null ) {
            return;
        }
        Locale old = ClientLocale.getThreadLocale();
        ClientLocale.setThreadLocale( connection.getLocale() );
        try {
            WebSocketEventData data = supplier.get();
            if( data != null ) {
                connection.send( GSON.toJson( data ) );
            }
        } finally {
            ClientLocale.setThreadLocale( old );
        }
    }

    public void addConnectionListener( WebSocketConnectionListener listener ) {
        listeners.add( listener );
    }

    /**
     * Called by the host when a connection opens.
     * @param connection the connection
     */
    public void opened( WebsocketConnection connection ) {
        connections.put( connection.getPollingID(), connection );
        listeners.forEach( l -> l.connectionOpened( connection.getPollingID() ) );
    }

    /**
     * Called by the host when a connection closes.
     * @param connection the connection
     */
    public void closed( WebsocketConnection connection ) {
        connections.remove( connection.getPollingID() );
        listeners.forEach( l -> l.connectionClosed( connection.getPollingID() ) );
    }

    /**
     * Hands a client's {"event", "data"} message to the WebSocketEvent of that name; a failure is sent back as "error".
     * @param connection the sending connection
     * @param message the JSON text
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    public void received( WebsocketConnection connection, String message ) {
        ClientLocale.setThreadLocale( connection.getLocale() );
        try {
            JsonObject json = JsonParser.parseString( message ).getAsJsonObject();
            String name = json.get( "event" ).getAsString();
            JsonElement data = json.get( "data" );
            for( WebSocketEvent event : ServerPluginManager.getInstance().get( WebSocketEvent.class ) ) {
                if( name.equals( event.getEventName() ) ) {
                    Type type = ((ParameterizedType)event.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    event.handle( this, connection, GSON.fromJson( data, type ) );
                }
            }
        } catch( Throwable th ) {
            String text = StringFunctions.getUserFriendlyErrorMessage( th );
            sendEvent( connection.getPollingID(), () -> new WebSocketEventData( "error", text ) );
        } finally {
            ClientLocale.setThreadLocale( null );
        }
    }
}
