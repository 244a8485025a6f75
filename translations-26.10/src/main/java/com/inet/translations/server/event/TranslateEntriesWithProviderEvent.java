/*
 * Translates a requested set of entries of one plugin and language through an external provider,
 * then stores the results that pass validation. `translateEntries` broadcasts a start event and
 * builds one entry per key with `collectEntries`, holding the English root text and the current
 * target text. It lets the provider fill in the custom translations and then validates each filled
 * value against its root. Valid values go to the `ResourceManager`, and invalid ones are collected
 * and sent back to the requesting connection. A finished event is broadcast in every case, even
 * when an exception is thrown.
 */
package com.inet.translations.server.event;

import com.inet.classloader.translations.BundleKey;
import com.inet.classloader.translations.ResourceManager;
import com.inet.classloader.translations.TranslationKey;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.lib.util.StringFunctions;
import com.inet.translations.server.MessagePatternValidator;
import com.inet.translations.server.TranslationServerHandler;
import com.inet.translations.server.model.GetTranslationRequest;
import com.inet.translations.server.model.TranslationValidationResponse;
import com.inet.translations.server.model.TranslationsEntry;
import com.inet.translations.server.provider.ExternalTranslationsProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Starts the translations through an external provider.
 *
 */
public class TranslateEntriesWithProviderEvent extends WebSocketEvent<GetTranslationRequest> {


    /**
     * Takes the given plugin and language and translates them through the given provider.
     * Translations that are not valid are sent back to the client as validation messages.
     * 
     * @param eventHnadler not used
     * @param connection the socket connection of the client
     * @param request includes the provider, plugin and language
     * @throws IOException if an error occurs during the execution
     */
    public void translateEntries(WebSocketEventHandler eventHnadler, WebsocketConnection connection, GetTranslationRequest request) throws IOException {
        TranslationServerHandler server = TranslationServerHandler.getInstance();

        // Clients are told about the start before the provider runs. The matching finished event
        // goes out after the validation messages have been sent, or when anything before throws.
        server.broadcastTranslationEvent("translations_translationstarted", request.getPluginId(), request.getLanguage(), request);

        try {
            // `getProvider` throws a `ClientMessageException` for an unknown provider name.
            // Because this happens inside the try block, the finished event is still broadcast.
            ExternalTranslationsProvider provider = request.getProvider();
            TranslationValidationResponse validationResponse = new TranslationValidationResponse();
            // The `LinkedHashMap` keeps the entries in request order.
            Map<TranslationKey, TranslationsEntry> translated = collectEntries(request);

            // The source language is always English. The provider is expected to set the custom
            // translation on the entries of this map.
            provider.doTranslation("en", request.getLanguage(), translated);

            ResourceManager resourceManager = ResourceManager.getInstance();
            for (Entry<TranslationKey, TranslationsEntry> entry : translated.entrySet()) {
                String customTranslation = entry.getValue().getCustomTranslation();
                // A null custom translation means the provider returned nothing for this key. It
                // is skipped without a validation message.
                if (customTranslation==null) {
                    continue;
                }

                try {
                    TranslationsEntry translationEntry = entry.getValue();
                    // Throws `IllegalArgumentException` when the translated text does not fit the
                    // root message, which lands in the catch below.
                    MessagePatternValidator.validateTranslation(translationEntry.getRootTranslation(), customTranslation);

                    TranslationKey key = entry.getKey();
                    // The test uses the size of the whole map, not the number of filled entries.
                    // With two keys and only one translated, the value is still stored without
                    // notification and the plugin language is refreshed afterwards.
                    if (translated.size() > 1) {
                        //Several entries: no event per entry, the plugin language is refreshed once afterwards.
                        resourceManager.updateWithoutNotification(key, translationEntry.getDefaultTranslation(), customTranslation);
                    } else {
                        //Was single translation update
                        resourceManager.update(key, translationEntry.getDefaultTranslation(), customTranslation);
                    }
                } catch (IllegalArgumentException e) {
                    // The exception message is passed to the client unchanged.
                    validationResponse.addValidationMessage(entry.getKey(), customTranslation, e.getMessage());
                }
            }

            if (translated.size() > 1) {
                TranslationServerHandler.getInstance().refreshPluginLanguage(request.getPluginId(), request.getLanguage());
            }

            validationResponse.sendValidationMessagesToClient(connection);
        } finally {
            server.broadcastTranslationEvent("translations_translationfinished", request.getPluginId(), request.getLanguage(), request);
        }
    }

    /**
     * Builds one entry per requested key. The root is the English original, the default is the
     * current label in the target language, and the custom value starts as null for the provider
     * to fill.
     */
    private Map<TranslationKey, TranslationsEntry> collectEntries(GetTranslationRequest request) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        Map<BundleKey, Properties> translatedProperties = new HashMap<>();
        Map<BundleKey, Properties> externalProperties = new HashMap<>();

        Map<TranslationKey, TranslationsEntry> translated = new LinkedHashMap<>();

        for (TranslationKey key : request) {
            // The request's iterator returns null when the current bundle has no key at the
            // current index, so those slots are skipped.
            if (key == null) {
                continue;
            }
            BundleKey keyEnglish = new BundleKey(key.pluginId, key.bundleName, "en");
            // Loads the English original labels only once per bundle.
            if (!externalProperties.containsKey(keyEnglish)) {
                externalProperties.put(keyEnglish, resourceManager.getOriginalLabels(keyEnglish));
            }

            BundleKey targetKey = new BundleKey(key.pluginId, key.bundleName, key.language);
            if (!translatedProperties.containsKey(targetKey)) {
                externalProperties.put(targetKey, resourceManager.getCurrentLabels(targetKey));
            }

            Properties defaultProp = externalProperties.get(keyEnglish);
            Properties currentProp = externalProperties.get(targetKey);

            String defaultTranslation = defaultProp.getProperty(key.key);

            // When the shipped English text is missing or empty, the user-defined English label
            // for the same key is used as the root.
            if (StringFunctions.isEmpty(defaultTranslation)) {
                defaultTranslation = resourceManager.getUserLabels(keyEnglish).getProperty(key.key);
            }
            TranslationsEntry translatedEntry = new TranslationsEntry(key.key,
                    defaultTranslation,
                    currentProp.getProperty(key.key),
                    null);

            translated.put(key, translatedEntry);
        }

        return translated;
    }

    @Override
    public String getEventName() {
        return "translations_translateentrieswithprovider";
    }

    @Override
    public void handle(WebSocketEventHandler eventHandler, WebsocketConnection websocketConnection, Object object) throws IOException {
        translateEntries(eventHandler, websocketConnection, (GetTranslationRequest) object);
    }

}
