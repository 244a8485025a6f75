package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.provider.ExternalTranslationsProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Returns the supported languages by the providers.
 *
 */
@JsonData
public class TranslationProviderToLanguageResponse {

    /**
     * Keyed by provider extension name, the same name GetTranslationRequest uses to look it up.
     */
    private Map<String, ProviderInfo> provider;

    /**
     * Empty default constructor.
     */
    public TranslationProviderToLanguageResponse() {
        this.provider = new HashMap<>();
    }


    /**
     * Gathers the information from the providers to set the provider to languages list.
     * 
     * @param providers to get the languages from
     * @return response object containing all provider to languages
     */
    public static TranslationProviderToLanguageResponse from(List<ExternalTranslationsProvider> providers) {
        TranslationProviderToLanguageResponse response = new TranslationProviderToLanguageResponse();
        for (ExternalTranslationsProvider provider : providers) {
            // Providers sharing an extension name overwrite each other; the last one in the list
            // wins. An empty list gives an empty map.
            response.provider.put(provider.getExtensionName(), new ProviderInfo(provider.getDisplayName(), provider.getSupportedLanguages()));
        }


        return response;
    }

    /**
     * Helper class that contains the information of a provider.
     * The host response maps the provider key to its matching provider object to be able to
     * transport all provider at once.
     * 
     *
     */
    @JsonData
    public static class ProviderInfo {
        /**
         * The provider may have no display name.
         */
        @Nullable
        private String displayName;
        private List<String> supportedLanguages;

        /**
         * Creates a new ProviderInfo object.
         * 
         * @param displayName on the frontend
         * @param supportedLanguages by the provider
         */
        public ProviderInfo(@Nullable String displayName, List<String> supportedLanguages) {
            this.displayName = displayName;
            this.supportedLanguages = supportedLanguages;
        }

        @Nullable
        public String getDisplayName() {
            return displayName;
        }

        public List<String> getSupportedLanguages() {
            return supportedLanguages;
        }
    }
}
