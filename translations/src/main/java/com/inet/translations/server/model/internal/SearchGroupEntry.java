package com.inet.translations.server.model.internal;

import com.inet.annotations.JsonData;

/**
 * An Entry for the search group list of the translation editor
 */
@JsonData
public class SearchGroupEntry {

    private String key;

    private String label;

    /**
     * @param key see {@link #key}
     * @param label see {@link #label}
     */
    public SearchGroupEntry( String key, String label )
    {
        // Both values are stored as given, and null is not rejected.
        this.key = key;
        this.label = label;
    }
}
