package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

/**
 * The server side model of an update entry. It contains the information of the client
 * message that is transmitted to the server.
 *
 */
@JsonData
public class SingleTranslationUpdate {

    /**
     * Kept for the JSON model. SaveTranslationsRequest takes the bundle from its map key instead.
     */
    private String bundleName;
    private String key;
    /**
     * An empty string means a reset. SaveTranslationEvent writes it without validation.
     */
    private String customTranslation;

    /**
     * Creates an empty object. It is used by the framework to instantiate the object.
     */
    protected SingleTranslationUpdate() {

    }

    /**
     * Creates a new entry with the given values.
     * 
     * @param bundleName the name of the bundle (internal-name on server side)
     * @param key of the translation
     * @param customTranslation the new translation
     */
    public SingleTranslationUpdate(String bundleName, String key, String customTranslation) {
        this.bundleName = bundleName;
        this.key = key;
        this.customTranslation = customTranslation;
    }

    /**
     * Get the key.
     * 
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the new translation which will be set for the key.
     * 
     * @return the new translation, an empty value if the custom translation was reset.
     */
    public String getCustomTranslation() {
        return customTranslation;
    }


}
