package com.inet.translations.server.event;

import com.inet.http.websocket.WebSocketConnectionListener;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.translations.server.TranslationServerHandler;
import com.inet.translations.server.model.TranslationStateRequest;

import java.io.IOException;

/**
 * Handle the state information of the client. The state (search term, plugin and language) is sent by
 * the client and kept on the server for the connection of the client. It is removed when the client
 * disconnects.
 *
 */
public class SetClientStateEvent extends WebSocketEvent<TranslationStateRequest> {

    /**
     * Creates the event handler to notify when a client disconnects from the connection to clear
     * the state.
     */
    public SetClientStateEvent() {
        // Each constructed instance registers another listener, so closed connections are cleaned
        // up once per instance.
        WebSocketEventHandler.getInstance().addConnectionListener(new WebSocketConnectionListener() {

            // No state exists yet on open. It is created by the first client state request.
            @Override
            public void connectionOpened(String clientId) {

            }

            @Override
            public void connectionClosed(String clientId) {
                // setClientState stores the state under connection.getPollingID(). This removal
                // only matches when clientId is that same id.
                TranslationServerHandler.getInstance().removeState(clientId);
            }
        });
    }

    /**
     * Sets the state of the client.
     * The translation state defines the preferences of the client. This state is updated in the server.
     * 
     * @param eventHnadler not used
     * @param connection the connection of the client whose state is set
     * @param translationState which is saved
     * @throws IOException if an error occurs during the execution
     */
    public void setClientState(WebSocketEventHandler eventHnadler, WebsocketConnection connection, TranslationStateRequest translationState) throws IOException {
        // The polling id of the connection is the key for this client's state. A later request
        // replaces the handling for the same id.
        TranslationServerHandler.getInstance().handleStateRequest(connection.getPollingID(), translationState);
    }

    @Override
    public String getEventName() {
        return "translation_setclientstate";
    }

    @Override
    public void handle(WebSocketEventHandler eventHandler, WebsocketConnection websocketConnection, Object object) throws IOException {
        setClientState(eventHandler, websocketConnection, (TranslationStateRequest) object);
    }

}
