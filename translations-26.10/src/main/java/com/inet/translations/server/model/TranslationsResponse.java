package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

import java.util.List;
import java.util.Map;

/**
 * The object send to the client contains all localized texts and additional data for the translations (filtering and
 * tooltip)
 */
@JsonData
public class TranslationsResponse {

    private Map<String, List<TranslationsEntry>> translations;

    private Map<String, String> bundleNames;

    /**
     * @param translations a map of all localized text in the form locale -&gt; entries. Where each locale contains all
     *            localized text for the current app.getCurrentLocale(). It is important that the locale separator is a
     *            '-' (dash) and not a '_'
     * @param bundleNames a map of the package to the plugin name
     */
    public TranslationsResponse( Map<String, List<TranslationsEntry>> translations, Map<String, String> bundleNames )
    {
        // Both maps are stored as given and not copied, so later changes by the caller to either
        // map show up in this response.
        this.translations = translations;
        this.bundleNames = bundleNames;
    }
}
