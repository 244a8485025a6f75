/*
 * Holds one translation key with its root, default and custom texts, marked with the JsonData
 * annotation; after construction only the custom text can be replaced.
 */
package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;

@JsonData
public class TranslationsEntry {

    private String key;

    private String rootTranslation;

    private String defaultTranslation;

    private String customTranslation;

    /**
     * Arguments are stored exactly as given, with no null or empty checks.
     */
    public TranslationsEntry( String key,
                              String rootTranslation,
                              String systemTranslation,
                              String customTranslation )
    {
        this.key=key;
        this.rootTranslation = rootTranslation;
        // The systemTranslation argument is kept in defaultTranslation, so getDefaultTranslation
        // returns whatever callers passed as the system translation.
        defaultTranslation = systemTranslation;
        this.customTranslation = customTranslation;
    }

    public String getKey() {
        return key;
    }

    public String getRootTranslation() {
        return rootTranslation;
    }

    public String getDefaultTranslation() {
        return defaultTranslation;
    }

    public String getCustomTranslation() {
        return customTranslation;
    }

    public void setCustomTranslation( String customTranslation ) {
        this.customTranslation = customTranslation;
    }

}
