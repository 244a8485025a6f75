package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;

/**
 * Represents a single Entry send to the language validation page
 *
 */
@JsonData
public class ValidationEntry
{

    private String key;
    private String message;
    private String customTranslation;

    /**
     * @param key the key of the entry
     * @param customTranslation the current translation
     * @param message the received message
     */
    public ValidationEntry( String key, String customTranslation, String message )
    {
        // The constructor takes the translation before the message, while the fields list the
        // message first.
        this.key = key;
        this.message = message;
        this.customTranslation = customTranslation;
    }

}
