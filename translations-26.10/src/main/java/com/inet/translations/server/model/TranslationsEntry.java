package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

/**
 * Server object of a message. It is the serialized form of the serializable and transformable {@link com.inet.classloader.translations.TranslationKey}.
 *
 */
@JsonData
public class TranslationsEntry {

    private String key;
    /**
     * English original. Translations are validated against this message pattern.
     */
    private String rootTranslation;
    /**
     * The constructor fills this from systemValue. In the provider flow it holds the current label
     * of the target language.
     */
    private String defaultTranslation;
    /**
     * Null means no translation yet; the provider flow skips such entries.
     */
    private String customTranslation;

    /**
     * Creates a new object entry.
     * 
     * @param key the key for the entry
     * @param rootValue the original value of the translation
     * @param systemValue the default translation.
     * @param customValue the value which was updated by the user.
     */
    public TranslationsEntry(String key, String rootValue, String systemValue, String customValue) {
        this.key = key;
        this.rootTranslation = rootValue;
        this.defaultTranslation = systemValue;
        this.customTranslation = customValue;
    }

    /**
     * The key of the translation.
     * 
     * @return the translation key
     */
    public String getKey() {
        return key;
    }

    /**
     * The root message that must be kept when translating.
     * 
     * @return the root translation that is the main message of the translation
     */
    public String getRootTranslation() {
        return rootTranslation;
    }


    /**
     * Gets the default translation that is known from the standard messages.
     * 
     * @return the default translation
     */
    public String getDefaultTranslation() {
        return defaultTranslation;
    }

    /**
     * Gets the custom translation that must be applied if it exists.
     * 
     * @return the custom translation that must be applied
     */
    public String getCustomTranslation() {
        return customTranslation;
    }

    /**
     * Sets the new translation to the translation entry. The old one is removed.
     * 
     * @param string the new value
     */
    public void setCustomTranslation(String string) {
        // Replaces any earlier value; null again means untranslated.
        this.customTranslation = string;
    }
}
