package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.classloader.translations.TranslationKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Translation Event model. Holds the keys of the translation entries grouped by bundle.
 *
 */
@JsonData
public class TranslationEventResponse {

    /**
     * Bundle name to keys. Plugin and language of the keys are not included.
     */
    private Map<String, List<String>> translationEntries;

    /**
     * New Response object that contains all translation entries.
     */
    public TranslationEventResponse() {
        this.translationEntries = new HashMap<>();
    }

    /**
     * Adds a new translation key to the response.
     * 
     * @param translationKey to transfer
     */
    public void addTranslationEntry(TranslationKey translationKey) {
        // A key added twice appears twice in its bundle's list.
        this.translationEntries.computeIfAbsent(translationKey.bundleName, k -> new ArrayList<>()).add(translationKey.key);
    }
}
