/*
 * Builds one shared search index over the keys of every loaded resource bundle, with one entry for
 * each plugin, bundle, key and available language. The search engine walks LabelDataCache's
 * iterator for the entry references and loads each label lazily through loadEntry, which reads
 * that language's properties file through the plugin class loader. A single static MemoryStoreMap
 * is shared by every member. It holds the index instance, the language set of each bundle, the
 * loaded Properties, and the plugin and language name maps for each locale. Language sets come
 * from scanning the plugin's own archive and its translations file for matching .properties
 * entries, and clearAvailableLanguages drops one so the next lookup rescans it.
 */
package com.inet.translations.server.resource;

import com.inet.cache.MemoryStoreMap;
import com.inet.classloader.LoaderUtils;
import com.inet.error.ErrorCode;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.TextSearchCommandBuilder;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.tokenizers.TextSearchTokenizer;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.TranslationFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

/**
 * This class handle the search for translations.
 * 
 */
public class LabelSearchIndex {

    /**
    * A simple value store to track the search instances.
    */
    private final static MemoryStoreMap<Object, Object> cacheStore = new MemoryStoreMap<>();

    /**
     * Get the only one instance of the search.
     * 
     * @return the search instance
     */
    public static LabelSearchIndex getInstance() {
        // Double-checked lookup: the unlocked read is the fast path, and the second read under the
        // class lock stops two racing threads from each building an index. If the store has
        // dropped the entry, the next call builds and indexes a fresh instance.
        LabelSearchIndex index = (LabelSearchIndex)cacheStore.get(LabelSearchIndex.class);
        if (index == null) {
            synchronized (LabelSearchIndex.class) {
                index = (LabelSearchIndex)cacheStore.get(LabelSearchIndex.class);
                if (index == null) {
                    index = new LabelSearchIndex();
                    cacheStore.put(LabelSearchIndex.class, index);
                }
            }
        }
        return index;
    }

    private final IndexSearchEngine<TranslationEntryRef> searchEngine;

    private final LabelDataCache dataCache;

    private LabelSearchIndex() {
        // The timeout applies to the whole shared cacheStore, so it also governs the cached
        // language sets, properties and name maps, not only this instance.
        cacheStore.setTimeout(15 * 60, true);
        TranslationsServerPlugin.LOGGER.debug("Create Label Index");
        searchEngine = new IndexSearchEngine<>(null, null, false, TranslationEntryRef.class, false);
        dataCache = new LabelDataCache();
        try {
            // The tag names here must match the keys that buildEntryMap puts into each entry map;
            // otherwise that field is not indexed under its tag. Labels use a
            // MessageFormatTokenizer and weight 100, while bundle names get weight 0.
            searchEngine.addTag(new SearchTag("label", new MessageFormatTokenizer(), 100));
            searchEngine.addTag(new PluginSearchTag());
            searchEngine.addTag(new SearchTag("bundle", 0));
            searchEngine.addTag(new LanguageSearchTag());
            // All four tags are registered before setData hands over the data cache.
            searchEngine.setData(dataCache, 4);
            TranslationsServerPlugin.LOGGER.debug("Label Index finish");
        } catch (IOException e) {
            ErrorCode.throwAny(e);
        }
    }

    /**
     * Return a list with suggested values for a given text.
     * 
     * @param text First characters of a search string.
     * @return the list of all suggested values
     */
    @Nonnull
    public List<SuggestedValue> suggest(String text) {
        return searchEngine.getSuggestedValues(text, null);
    }

    /**
     * Return all labels that match a given text.
     * 
     * @param text the text to search
     * @return the list of all labels
     */
    @Nonnull
    public Set<TranslationEntryRef> search(String text) {
        // The free text is turned into a command against this engine's tags; the result is a Set,
        // so a reference matched several ways appears once.
        SearchCommand command = new TextSearchCommandBuilder(searchEngine, text).build();
        return searchEngine.simpleSearch(command);
    }

    @Nonnull
    LabelDataCache getDataCache() {
        return dataCache;
    }

    /**
     * Removing the key forces the next getAvailableLanguages call for this plugin and bundle to
     * rescan the archive and translations file.
     */
    static void clearAvailableLanguages(String pluginId, String bundle) {
        String key = cacheKey(pluginId, bundle);
        cacheStore.remove(key);
    }

    @Nonnull
    private static String cacheKey(String pluginId, String bundle) {
        // Example: plugin "abc" and bundle "x.y" give "Languages|abc|x.y". The prefix keeps these
        // keys apart from the "plugin|bundle|language" Properties keys built in loadEntry.
        return "Languages" + '|' + pluginId + '|' + bundle;
    }

    /**
    * Calculate for a given resource file all available languages.
    * 
    * @param pluginId the plugin id
    * @param bundle the bundle name
    * @return a Set of all available languages
    */
    @Nonnull
    static Set<String> getAvailableLanguages(String pluginId, String bundle) {
        String key = cacheKey(pluginId, bundle);
        // A null result means the set was never computed, was cleared, or was dropped by the
        // store.
        Set<String> languages = (Set<String>)cacheStore.get(key);
        if (languages == null) {
            languages = new HashSet<>();
            // Turns the dotted bundle name into a zip path prefix, e.g. "com.x.Labels" becomes
            // "com/x/Labels", which collectLanguages matches against entry names.
            String bundlePath = bundle.replace(".", "/");
            ServerPlugin serverPlugin = ServerPluginManager.getInstance().getPluginDescription(pluginId).getServerPlugin();
            if (serverPlugin != null) {
                // Opens the jar or archive that the plugin's class was loaded from and scans it
                // for the bundle's built-in language files.
                try (InputStream inputStream = serverPlugin.getClass().getProtectionDomain().getCodeSource()
                        .getLocation().openStream()) {
                    collectLanguages(languages, inputStream, bundlePath);
                } catch (Exception ex) {
                    // A failure here is only logged; the translations file below is still scanned,
                    // so the set may be partial.
                    TranslationsServerPlugin.LOGGER.debug("AvaialableLanguage for: " + pluginId);
                    TranslationsServerPlugin.LOGGER.error(ex);
                }

                // Languages that exist only in the plugin's translations file are added to those
                // found in the archive.
                File file = TranslationFiles.getTranslationsFile(pluginId);
                if (file.isFile()) {
                    try (InputStream inputStream = new FileInputStream(file)) {
                        collectLanguages(languages, inputStream, bundlePath);
                    } catch (Exception ex) {
                        TranslationsServerPlugin.LOGGER.error(ex);
                    }
                }
            } else {
                TranslationsServerPlugin.LOGGER.debug("Ignore not loaded plugin: " + pluginId);
            }
            // The set is cached even when it is empty or partial after an error, so a failed scan
            // is not retried until the key is cleared or dropped.
            cacheStore.put(key, languages);
        }
        return languages;
    }

    private static void collectLanguages(Set<String> languages, InputStream inputStream, String bundlePath)
            throws IOException {
        ZipEntry zipEntry;
        ZipInputStream zis = new ZipInputStream(inputStream);
        while ((zipEntry = zis.getNextEntry()) != null) {
            String name = zipEntry.getName();
            if (name.startsWith(bundlePath) && name.endsWith(".properties")) {
                // Every matching entry adds the locale that extractLocale derives from its name;
                // duplicates collapse in the Set.
                languages.add(TranslationFiles.extractLocale(name));
            }
        }
    }

    /**
     * Cache to return a map with all important informations.
     * 
     */
    static class LabelDataCache extends AbstractSearchDataCache<TranslationEntryRef> {

        /**
         * Loads the label and its metadata for the given entry.
         * 
         * @param entry the reference to the entry
         * @return the entry data
         */
        public Map<String, Object> loadEntry(TranslationEntryRef entry) {
            // One Properties object is cached for each plugin, bundle and language, so all keys of
            // that file share a single load.
            final String key = entry.pluginId + '|' + entry.bundleName + '|' + entry.language;
            Properties properties = (Properties)cacheStore.get(key);
            if (properties == null) {
                properties = new Properties();
                // On any failure the empty Properties is still cached below, so each key of that
                // file reports a null label until the entry leaves the store.
                try (InputStream inputStream = ServerPluginManager.getInstance().getPluginDescription(entry.pluginId).getClassLoader()
                        .getResource(entry.getFilePath()).openStream()) {
                    properties.load(inputStream);
                } catch (Exception ex) {
                    TranslationsServerPlugin.LOGGER.error(ex);
                }
                cacheStore.put(key, properties);
            }
            // Properties.get returns null when the file lacks this key.
            return buildEntryMap(entry, properties.get(entry.key));
        }

        private Map<String, Object> buildEntryMap(TranslationEntryRef entry, Object label) {
            // These keys are the tag names registered in the LabelSearchIndex constructor.
            Map<String, Object> entryMap = new HashMap<>();
            entryMap.put("label", label);
            entryMap.put("plugin", entry.pluginId);
            entryMap.put("bundle", entry.bundleName);
            entryMap.put("language", entry.language);
            return entryMap;
        }

        @Override
        public Iterator<TranslationEntryRef> iterator() {
            List<TranslationEntryRef> data = new ArrayList<>();
            // Locale.ROOT is used only to enumerate the base bundle's keys. Each key then fans out
            // to every available language, so a bundle with 50 keys and 3 languages yields 150
            // references.
            Locale locale = Locale.ROOT;
            ServerPluginManager serverPluginManager = ServerPluginManager.getInstance();
            for (Map.Entry<String, Set<String>> entry : LoaderUtils.getLoadedBundles().entrySet()) {
                String pluginId = entry.getKey();
                ClassLoader classLoader = serverPluginManager.getPluginDescription(pluginId).getClassLoader();
                for (String bundle : entry.getValue()) {
                    try {
                        // A MissingResourceException skips only this bundle; the loop continues
                        // with the next one.
                        ResourceBundle bnd = LoaderUtils.getBundle(bundle, locale, classLoader);
                        Set<String> languages = LabelSearchIndex.getAvailableLanguages(pluginId, bundle);
                        Enumeration<String> keys = bnd.getKeys();
                        while (keys.hasMoreElements()) {
                            String bndKey = keys.nextElement();
                            for (String language : languages) {
                                data.add(new TranslationEntryRef(pluginId, bundle, language, bndKey));
                            }
                        }
                    } catch (MissingResourceException ex) {
                        TranslationsServerPlugin.LOGGER.error(ex);
                    }
                }
            }
            // The whole list is built eagerly on every call to iterator().
            return data.iterator();
        }

        /**
         * An empty old value counts as an addition, and an empty new value as a removal. Example:
         * old "" and new "Hallo" give entryAdded; old "Hallo" and new "" give entryRemoved; old
         * "Hallo" and new "Hi" give entryChanged. When both are empty, the first branch wins, so
         * it is reported as an addition.
         */
        void notifyChanged(TranslationEntryRef entry, String existingValue, String newValue) {
            Map<String, Object> existingMap = buildEntryMap(entry, existingValue);
            Map<String, Object> newMap = buildEntryMap(entry, newValue);
            for (SearchDataCacheChangeListener listener : getListeners()) {
                if (StringFunctions.isEmpty(existingValue)) {
                    listener.entryAdded(entry, newMap);
                } else if (StringFunctions.isEmpty(newValue)) {
                    listener.entryRemoved(entry, existingMap);
                } else {
                    listener.entryChanged(entry, existingMap, newMap);
                }
            }
        }

        @Override
        public Map getCacheEntry(Object id) {
            // The engine passes back the entry references produced by iterator(), which is why
            // this cast holds.
            return loadEntry((TranslationEntryRef)id);
        }
    }

    /**
    * Tag to provide all pugin ids with name away for sorting.
    */
    private static class PluginSearchTag extends SearchTag {

        public PluginSearchTag() {
            super("plugin", SearchDataType.StringMap, TextSearchTokenizer.DEFAULT, 0, "plugin", true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<? extends Comparable<?>, String> getMapData() {
            Locale locale = ClientLocale.getThreadLocale();
            // The key includes the client's thread locale, so each UI language gets its own cached
            // map of plugin display names.
            String key = "PluginMap|" + locale;
            Map<Comparable<?>, String> labels = (Map<Comparable<?>, String>)cacheStore.get(key);
            if (labels == null) {
                labels = new HashMap<>();
                for (String pluginId : ServerPluginManager.getInstance().getLoadedPlugins()) {
                    ServerPluginDescription description = ServerPluginManager.getInstance().getPluginDescription(pluginId);
                    // Plugins without a description are left out of the map instead of failing the
                    // whole lookup.
                    if (description != null) {
                        labels.put(pluginId, description.getDisplayName("id", locale));
                    }
                }
                cacheStore.put(key, labels);
            }
            return labels;
        }
    }

    /**
    * Tag to provide all available languages of all translations.
    */
    private static class LanguageSearchTag extends SearchTag {

        public LanguageSearchTag() {
            super("language", SearchDataType.StringMap, TextSearchTokenizer.DEFAULT, 0, "language", true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<? extends Comparable<?>, String> getMapData() {
            Locale locale = ClientLocale.getThreadLocale();
            // The map is cached per client locale and maps each language code to its name in that
            // locale, for example a German locale shown as "German" to an English client.
            String key = "LanguageMap|" + locale;
            Map<Comparable<?>, String> labels = (Map<Comparable<?>, String>)cacheStore.get(key);
            if (labels == null) {
                labels = new HashMap<>();
                // This goes through getAvailableLanguages, so building the map may trigger archive
                // scans for bundles whose language sets are not cached.
                for (Map.Entry<String, Set<String>> entry : LoaderUtils.getLoadedBundles().entrySet()) {
                    String pluginId = entry.getKey();
                    for (String bnd : entry.getValue()) {
                        Set<String> languages = LabelSearchIndex.getAvailableLanguages(pluginId, bnd);
                        for (String language : languages) {
                            // A language that several bundles share is resolved and named only
                            // once.
                            if (!labels.containsKey(language)) {
                                Locale languageLocale = LocaleUtils.valueOf(language);
                                labels.put(language, languageLocale.getDisplayName(locale));
                            }
                        }
                    }
                }
                cacheStore.put(key, labels);
            }
            return labels;
        }
    }
}
