package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

import java.util.Objects;

/**
 * The client state that influences the behavior of the server calls in special to the translation events.
 *
 */
@JsonData
public class TranslationStateRequest {

    private String searchTerm;
    private String pluginId;
    private String language;

    /**
     * Empty default constructor for the json reflective archiver.
     */
    public TranslationStateRequest() {

    }

    /**
     * The current search term.
     * 
     * @return the current search term.
     */
    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * The current selected pluginId.
     * 
     * @return the currently selected pluginId
     */
    public String getPluginId() {
        return pluginId;
    }

    /**
     * The currently selected language.
     * 
     * @return the currently selected language.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Compares all three fields null-safe. Subclass instances pass the type check.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!TranslationStateRequest.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        TranslationStateRequest that = (TranslationStateRequest) obj;
        if (!Objects.equals(this.searchTerm, that.searchTerm)) {
            return false;
        }
        if (!Objects.equals(this.pluginId, that.pluginId)) {
            return false;
        }
        if (!Objects.equals(this.language, that.language)) {
            return false;
        }
        return true;
    }
}
