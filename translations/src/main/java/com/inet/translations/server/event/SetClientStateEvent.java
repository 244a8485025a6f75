package com.inet.translations.server.event;

import com.inet.http.websocket.WebSocketConnectionListener;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.translations.server.TranslationSessionRegistry;
import com.inet.translations.server.model.TranslationStateRequest;

import java.io.IOException;

/**
 * The SetClientStateEvent class is responsible for handling the event of setting the client state.
 * This class extends the WebSocketEvent class and implements the handle and getEventName methods.
 * The handle method is used to set the client state and the getEventName method returns the name of the event.
 * When a connection is closed, the session of that client is removed.
 */
public class SetClientStateEvent extends WebSocketEvent<TranslationStateRequest>
{
  /**
   * Every instance adds its own listener to the shared handler.
   */
  public SetClientStateEvent()
  {
    WebSocketEventHandler.getInstance().addConnectionListener( new WebSocketConnectionListener()
    {
      @Override
      public void connectionOpened( String pollingId )
      {
        // nothing to do
      }

      @Override
      public void connectionClosed( String pollingId )
      {
        // The polling id passed here is the same id the session was registered under in
        // setClientState, so a closed client's state is dropped.
        TranslationSessionRegistry.getInstance().removeSession( pollingId );
      }
    } );
  }

  /**
   * This method is used to set the client state.
   * It takes in the WebSocketEventHandler, WebsocketConnection, and TranslationStateRequest as parameters.
   * It then gets the instance of the TranslationSessionRegistry and handles the request with the client's polling id and request data.
   *
   * @param handler The WebSocketEventHandler instance.
   * @param connection The WebsocketConnection instance.
   * @param request The TranslationStateRequest instance.
   */
  public void setClientState( WebSocketEventHandler handler, WebsocketConnection connection, TranslationStateRequest request )
    throws IOException
  {
    // Sessions are keyed by polling id, and that key must stay the one used for removal on close.
    TranslationSessionRegistry.getInstance().handleRequest( connection.getPollingID(), request );
  }

  @Override
  public void handle( WebSocketEventHandler handler, WebsocketConnection connection, TranslationStateRequest request )
    throws IOException
  {
    setClientState( handler, connection, request );
  }

  @Override
  public String getEventName()
  {
    // This name uses the singular prefix, unlike the other translation events, and the client must
    // send exactly this name.
    return "translation_setclientstate";
  }
}
