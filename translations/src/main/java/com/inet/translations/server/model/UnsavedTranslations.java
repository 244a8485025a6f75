package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

/**
 * All unsaved file translations
 */
@JsonData
public class UnsavedTranslations {

    private int count;

    /**
     * @param count the count of unsaved file translations
     */
    public UnsavedTranslations( int count )
    {
        // The count is stored unchecked, so zero and negative values pass through.
        this.count = count;
    }
}
