package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.translations.server.model.internal.ValidationEntry;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a response for translation validation.
 * <p>
 * It contains a Map where the keys are the names of the translation bundles and the values are lists of ValidationEntry objects.
 * Each ValidationEntry object contains a key, a custom translation associated with that key and the validation message.
 * </p>
 * <p>
 * This class is marked with @JsonData annotation to indicate that it is data-only and can be directly serialized/deserialized to/from JSON.
 * </p>
 */
@JsonData
public class TranslationValidationResponse
{

  /**
   * Entries are grouped by bundle name in insertion order. Plugin and language of the reference
   * are not kept.
   */
  private Map<String, List<ValidationEntry>> validationMessages = new HashMap<>();

  /**
   * This method adds a validation message to the response.
   * <p>
   * It takes three parameters: the id of the translation key, the custom translation, and the validation message.
   * <p>
   * @param translationKey the id of the translation key
   * @param customTranslation the custom translation that was validated
   * @param validationMessage The message to be added.
   */
  public void addValidationMessage( TranslationEntryRef translationKey, String customTranslation, String validationMessage )
  {
    // Adding the same key twice produces two entries.
    validationMessages.computeIfAbsent( translationKey.bundleName, key -> new ArrayList<>() )
                      .add( new ValidationEntry( translationKey.key, customTranslation, validationMessage ) );
  }

  /**
   * This method sends the validation messages to the client through a WebSocketEventHandler.
   * <p>
   * It first checks if the validationMessages map is empty, and if it is, it returns without doing anything.
   * <p>
   * If the validationMessages map is not empty, it sends an event to the client using the WebSocketEventHandler's
   * sendEvent method, which takes the polling ID of the WebsocketConnection and a WebSocketEventData object
   * as parameters. The WebSocketEventData object includes the event name and the current instance of this class.
   *
   * @param websocketConnection The WebsocketConnection instance.
   */
  public void sendValidationMessagesToClient( WebsocketConnection websocketConnection )
  {
    if( validationMessages.isEmpty() )
    {
      return;
    }
    // The event goes only to the connection that sent the request, with this instance as its
    // payload.
    WebSocketEventHandler.getInstance()
                         .sendEvent( websocketConnection.getPollingID(),
                                     () -> new WebSocketEventData( "translations_translationvalidationmessages", this ) );
  }

  /**
   * This method checks if there are any validation messages to send.
   * <p>
   * It returns true if the validationMessages map is not empty, indicating that there are messages to send.
   * If the map is empty, it returns false, indicating that there are no messages to send.
   *
   * @return true if there are validation messages to send, false otherwise.
   */
  public boolean hasMessagesToSend()
  {
    // SaveTranslationEvent uses this to skip broadcasting a single update that failed validation.
    return !validationMessages.isEmpty();
  }
}
