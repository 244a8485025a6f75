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
     * @param pluginId the unique id of a plugin, e.g. com.inet.someplugin
     * @param lang the two letter language string
     * @param entries the map with all entries. This map can contain entries of the plugin.
     * @throws IOException Throw an IO Exception on trouble to load the files
     */
    void loadTranslations( String pluginId, String lang, Map<TranslationEntryRef, TranslationsEntry> entries ) throws IOException;

    /**
     * @return the names of all bundles with translations provided by this provider
     */
    List<String> getBundleNames();
}
