package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.classloader.translations.TranslationKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The update request of the client. It contains all information
 * to construct the {@link TranslationKey}s of all messages and their new translations.
 *
 */
@JsonData
public class SaveTranslationsRequest {

    private String pluginId;
    private String language;
    /**
     * Bundle name to updates. The key is what builds the TranslationKey; the bundleName inside
     * each update is not read here.
     */
    private Map<String, List<SingleTranslationUpdate>> translations;

    /**
     * Constructs a new empty translation request. The object is constructed by the
     * json layer
     */
    protected SaveTranslationsRequest() {
    }

    /**
     * All keys to the translations in the request.
     * 
     * @return the keys of the translation request.
     */
    public List<TranslationKey> getTranslationKeys() {
        // One key per update, in map order and then list order. A key listed twice in a bundle
        // gives two equal keys.
        return translations.entrySet().stream()
                .flatMap((bundleName) -> bundleName.getValue().stream().map((translation) -> new TranslationKey(pluginId, bundleName.getKey(), language, translation.getKey())))
                .collect(Collectors.toList());
    }

    /**
     * Get the value of the translation key. The given TranslationKey <b>has</b> to be part of this
     * request.
     * 
     * @param translationKey to extract the value from
     * @return the value of the given translation-key or null if not found.
     */
    public String getValue(TranslationKey translationKey) {
        // An unknown bundle falls back to an empty list. With duplicate keys the first update's
        // value wins.
        Optional<SingleTranslationUpdate> findFirst = translations.getOrDefault(translationKey.bundleName, Collections.emptyList())
                .stream()
                .filter((translation) -> translation.getKey().equals(translationKey.key))
                .findFirst();
        if (!findFirst.isPresent()) {
            return null;
        }
        return findFirst.get().getCustomTranslation();
    }

    /**
     * Get the pluginId of the request.
     * 
     * @return the requested pluginID
     */
    public String getPluginId() {
        return pluginId;
    }

    /**
     * Get the language of the request.
     * 
     * @return the requested language
     */
    public String getLanguage() {
        return language;
    }
}
