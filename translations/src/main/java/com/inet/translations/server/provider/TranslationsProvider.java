package com.inet.translations.server.provider;

import com.inet.plugin.NamedExtension;
import com.inet.translations.server.model.internal.TranslationsEntry;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Provider to provide translations from other sources
 */
public interface TranslationsProvider extends NamedExtension
{
    /**
     * Provide new translations
     * @param source the two letter language string of the texts to translate
     * @param target the two letter language string to translate into
     * @param entries the map with all entries. This map can contain entries of the plugin.
     * @throws IOException Throw an IO Exception on trouble to load the files
     */
    void loadTranslations( String source, String target, Map<TranslationEntryRef, TranslationsEntry> entries ) throws IOException;

    /**
     * @return the languages that this provider translates into
     */
    List<String> getBundleNames();
}
