/*
 * Validates and stores translations that a client edits over a websocket. `saveTranslations` turns
 * the request into translation keys and checks each non-empty new value against the English
 * original with `MessagePatternValidator`. Values that pass are written to the `ResourceManager`
 * without notification, and failures are gathered in a `TranslationValidationResponse`. After the
 * loop, one notification goes out: a refresh of the plugin language when there are several keys,
 * or a single-key update when there is one. Any collected validation messages are then sent back
 * over the same connection.
 */
package com.inet.translations.server.event;

import com.inet.classloader.translations.BundleKey;
import com.inet.classloader.translations.ResourceManager;
import com.inet.classloader.translations.TranslationKey;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.lib.util.StringFunctions;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.MessagePatternValidator;
import com.inet.translations.server.TranslationServerHandler;
import com.inet.translations.server.model.SaveTranslationsRequest;
import com.inet.translations.server.model.TranslationValidationResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Is the save path of altered translations. The message needs to be valid so no illegal value can be applied.
 * Invalid messages are sent back to the client as validation messages.
 *
 */
public class SaveTranslationEvent extends WebSocketEvent<SaveTranslationsRequest> {

    /**
     * Saves the new translations into the {@link ResourceManager}.
     * 
     * @param eventHandler not used
     * @param connection used to send the messages
     * @param translationUpdate includes the entries which are updated
     * @throws IOException if an error occurs during the execution
     */
    public void saveTranslations(WebSocketEventHandler eventHandler, WebsocketConnection connection, SaveTranslationsRequest translationUpdate) throws IOException {
        // Collects the rejected values grouped by bundle, so the client gets them all in one event
        // at the end.
        TranslationValidationResponse validationResponse = new TranslationValidationResponse();
        List<TranslationKey> translationKeys = translationUpdate.getTranslationKeys();

        ResourceManager resourceManager = ResourceManager.getInstance();
        String newTranslation = null;

        // Bundle labels are cached per `BundleKey`, so each bundle is loaded only once. For
        // example, ten keys from one bundle cause a single `getCurrentLabels` call.
        Map<BundleKey, Properties> currentProperties = new HashMap<>();
        Map<BundleKey, Properties> originalProperties = new HashMap<>();
        for (TranslationKey translationKey : translationKeys) {
            // The value before the change is read first because `updateWithoutNotification` needs
            // both the old and the new translation.
            String oldTranslation = currentProperties.computeIfAbsent(new BundleKey(translationKey), resourceManager::getCurrentLabels).getProperty(translationKey.key);

            newTranslation = translationUpdate.getValue(translationKey);
            String message = null;
            // An empty value is never validated, so it is always stored.
            if (!newTranslation.isEmpty()) {
                // The reference text always comes from the English bundle of the same plugin and
                // bundle name, whatever the target language is.
                Properties originalBundle = originalProperties.computeIfAbsent(new BundleKey(translationKey.pluginId, translationKey.bundleName, "en"), resourceManager::getOriginalLabels);
                String systemTranslation = originalBundle.getProperty(translationKey.key);
                if (systemTranslation != null) {
                    try {
                        MessagePatternValidator.validateTranslation(systemTranslation, newTranslation);
                    } catch (IllegalArgumentException t) {
                        message = StringFunctions.getUserFriendlyErrorMessage(t);
                    }
                } else {
                    // A key with no English original has nothing to validate against, so the new
                    // value is rejected with a message instead of being stored.
                    message = TranslationsServerPlugin.MSG.getMsg("translations.noRootTranslation", translationKey.key);
                }
            }

            // Only values without a message are written; a rejected key keeps its old translation.
            if (message == null) {
                resourceManager.updateWithoutNotification(translationKey, oldTranslation, newTranslation);
            } else {
                validationResponse.addValidationMessage(translationKey, newTranslation, message);
            }
        }

        // several keys refresh the whole plugin language once instead of updating each key
        if (translationKeys.size() > 1) {
            // The refresh runs for the whole plugin language even if some keys were rejected.
            TranslationServerHandler.getInstance().refreshPluginLanguage(translationUpdate.getPluginId(), translationUpdate.getLanguage());
        } else if (translationKeys.size() == 1 && !validationResponse.hasMessagesToSend()) {
            // `newTranslation` still holds the value of the only key from the loop. If that key
            // was rejected, nothing is updated and only the validation message is sent.
            TranslationServerHandler.getInstance().updateTranslations(translationKeys.get(0), newTranslation);
        }

        // Sends nothing when every value was accepted.
        validationResponse.sendValidationMessagesToClient(connection);
    }

    @Override
    public String getEventName() {
        return "translations_savetranslation";
    }

    @Override
    public void handle(WebSocketEventHandler eventHandler, WebsocketConnection websocketConnection, Object object) throws IOException {
        saveTranslations(eventHandler, websocketConnection, (SaveTranslationsRequest) object);
    }

}
