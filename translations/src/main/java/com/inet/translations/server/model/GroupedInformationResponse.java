package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.translations.server.model.internal.LocalizedLanguageProgress;

import java.util.List;

/**
 * Contains the grouped up information of translations and relevant data of a plugin.
 * This object holds the information which languages are registered for the current
 * Plugin and which are already translated.
 */
@JsonData
public class GroupedInformationResponse {

    /**
     * Languages already in the plugin, with their progress.
     */
    private List<LocalizedLanguageProgress> translated;

    /**
     * Languages not yet present in the plugin.
     */
    private List<LocalizedKey> additionalLanguages;

    /**
     * Crates the overview object with all translated containers and additional languages.
     * 
     * @param translated all Languages which are already translated into the plugin.
     * @param additionalLanguages all additional languages not present in the plugin.
     */
    public GroupedInformationResponse(List<LocalizedLanguageProgress> translated, List<LocalizedKey> additionalLanguages) {
        this.translated = translated;
        this.additionalLanguages = additionalLanguages;
    }

    /**
     * Uses the same two fields as equals, each null-safe, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((additionalLanguages == null) ? 0 : additionalLanguages.hashCode());
        result = prime * result + ((translated == null) ? 0 : translated.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match: a subclass instance is never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GroupedInformationResponse other = (GroupedInformationResponse) obj;
        if (additionalLanguages == null) {
            if (other.additionalLanguages != null) {
                return false;
            }
        } else if (!additionalLanguages.equals(other.additionalLanguages)) {
            return false;
        }
        if (translated == null) {
            if (other.translated != null) {
                return false;
            }
        } else if (!translated.equals(other.translated)) {
            return false;
        }
        return true;
    }

}
