package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.classloader.translations.TranslationKey;
import com.inet.http.websocket.WebSocketEventData;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.translations.server.model.internal.ValidationEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A response message that contains all messages that were catched during the save
 * update request of translations. This helps the client to give the administrator a feedback.
 * The messages are grouped by bundle.
 *
 */
@JsonData
public class TranslationValidationResponse {

    /**
     * Grouped by bundle name only; plugin and language are not part of the message.
     */
    private Map<String, List<ValidationEntry>> validationMessages;

    /**
     * Creates a new empty response object.
     */
    public TranslationValidationResponse() {
        validationMessages = new HashMap<>();
    }

    /**
     * Adds an invalid message that should be sent to the client in order to correct the translation.
     * 
     * @param translationKey that contains the plugin, bundle and key.
     * @param customTranslation the message that could not be applied.
     * @param errorMessage to the error of the translations.
     */
    public void addValidationMessage(TranslationKey translationKey, String customTranslation, String errorMessage) {
        // A key can collect several entries if it is added more than once.
        validationMessages.computeIfAbsent(translationKey.bundleName, k -> new ArrayList<>())
                .add(new ValidationEntry(translationKey.key, customTranslation, errorMessage));
    }

    /**
     * Sends the warnings that were caught back to the client. All message are sent at once.
     * 
     * @param websocketConnection which is used to send the message
     */
    public void sendValidationMessagesToClient(WebsocketConnection websocketConnection) {
        // With no messages the client receives no event at all, not an empty one.
        if (validationMessages.isEmpty()) {
            //nothing to send
            return;
        }

        // The whole response object is the payload, so every bundle's messages arrive in one
        // event.
        WebSocketEventHandler.getInstance().sendEvent(websocketConnection.getPollingID(), () -> new WebSocketEventData("translations_translationvalidationmessages", this));
    }

    /**
     * States that there are messages that needs to be send to the client.
     * 
     * @return true if there are validation messages that must be sent to the client.
     */
    public boolean hasMessagesToSend() {
        return !validationMessages.isEmpty();
    }
}
