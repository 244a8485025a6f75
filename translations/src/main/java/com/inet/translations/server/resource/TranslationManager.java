package com.inet.translations.server.resource;

import com.inet.classloader.LoaderUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.TranslationFiles;
import com.inet.translations.server.TranslationSessionRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads, counts and stores the translations of the plugin bundles.
 */
public class TranslationManager
{

    /**
     * Single shared instance. All callers see the same queue of runtime changes.
     */
    private static final TranslationManager INSTANCE = new TranslationManager();

    /**
     * The data cache is fetched once, when this class initializes, so the index instance must
     * already exist at that point.
     */
    private final LabelSearchIndex.LabelDataCache dataCache = LabelSearchIndex.getInstance().getDataCache();

    /**
     * @return the translation instance
     */
    public static TranslationManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Translations changed at runtime; they are applied over the loaded bundles.
     */
    private LabelWriteQueue translations = new LabelWriteQueue();

    /**
     * @param bundle the bundle to load
     * @return the properties from the classLoader. This contains only direct entries in the bundle
     * without the look up in parent while this method don't have access to the parent bundle here
     */
    @Nonnull
    public Properties loadFromClassLoaderAll( @Nonnull BundleKey bundle )
    {
        ClassLoader classLoader = ServerPluginManager.getInstance().getPluginDescription( bundle.pluginId ).getClassLoader();
        Properties result = new Properties();

        try
        {
            // Only the first resource found is read, and runtime changes are not applied. The
            // result reflects the shipped file alone.
            Enumeration<URL> files = classLoader.getResources( bundle.getFilePath() );
            if( files.hasMoreElements() )
            {
                URL file = files.nextElement();
                try( InputStream in = file.openStream() )
                {
                    result.load( in );
                }
            }
        }
        catch( IOException ex )
        {
            TranslationsServerPlugin.LOGGER.error( ex );
        }

        return result;
    }

    /**
     * @param bundle the bundle to load
     * @return the properties from the classLoader together with the changed translations. This contains only direct entries in the bundle
     * without the look up in parent while this method don't have access to the parent bundle here
     */
    @Nonnull
    public Properties loadFromClassLoader( @Nonnull BundleKey bundle )
    {
        ClassLoader classLoader = ServerPluginManager.getInstance().getPluginDescription( bundle.pluginId ).getClassLoader();
        Properties result = new Properties();

        URL file = classLoader.getResource( bundle.getFilePath() );
        if( file != null )
        {
            try( InputStream in = file.openStream() )
            {
                result.load( in );
            }
            catch( IOException ex )
            {
                TranslationsServerPlugin.LOGGER.error( ex );
            }
        }

        // Overrides are applied after loading so that runtime changes replace shipped values. If
        // no file is found, only the overrides remain.
        applyOverrides( bundle, result );

        return result;
    }

    /**
     * @param bundle the bundle to load
     * @return the properties from the translations file of the plugin together with the changed translations. This contains only direct entries in the bundle
     * without the look up in parent while this method don't have access to the parent bundle here
     */
    @Nonnull
    public Properties loadFromPluginJar( @Nonnull BundleKey bundle )
    {
        Properties result = new Properties();

        // is there a translations file for the plugin
        File jarFile = TranslationFiles.getTranslationsFile( bundle.pluginId );
        // Without a translations file for the plugin, the result holds only the runtime changes.
        if( jarFile.isFile() )
        {
            try( ZipFile zip = new ZipFile( jarFile ) )
            {
                ZipEntry entry = zip.getEntry( bundle.getFilePath() );
                if( entry != null )
                {
                    result.load( zip.getInputStream( entry ) );
                }
            }
            catch( IOException ex )
            {
                TranslationsServerPlugin.LOGGER.error( ex );
            }
        }

        applyOverrides( bundle, result );

        return result;
    }

    /**
     * Copies runtime changes for exactly this plugin, bundle and language into result. A null
     * value is stored as "" because Properties rejects null values.
     */
    private void applyOverrides( @Nonnull BundleKey bundle, Properties result )
    {
        for( Entry<TranslationEntryRef, String> entry : translations.getEntries() )
        {
            TranslationEntryRef key = entry.getKey();
            if( bundle.isSameKey( key ) )
            {
                String value = entry.getValue();
                if( value == null )
                {
                    value = "";
                }
                result.put( key.key, value );
            }
        }
    }

    /**
     * @param pluginId plugin id where translations will be counted or an empty
     *            string if all translations in all plugin sources should be
     *            counted
     * @param lang the language for which translations should be counted.
     * @return the number of all translations for plugin <code>pluginId</code> in
     *         language <code>lang</code>. If {@code pluginId} is not given all
     *         translations in all plugins are counted.
     */
    public int countTranslations( @Nullable String pluginId, @Nonnull String lang )
    {
        // Null or empty means every plugin is counted.
        if( StringFunctions.isEmpty( pluginId ) )
        {
            return countTranslationsForLanguage( lang );
        }
        // search in all labels of a given language and a plugin to be searched
        int numTranslations = 0;
        // A plugin with no loaded bundles counts as zero.
        Set<String> bundleNames = LoaderUtils.getLoadedBundles().get( pluginId );
        if( bundleNames == null )
        {
            return numTranslations;
        }
        for( String bundleName : bundleNames )
        {
            BundleKey bundle = new BundleKey( pluginId, bundleName, lang );
            Properties p = loadFromClassLoaderAll( bundle );
            // This counts shipped keys including empty values, and ignores runtime changes.
            numTranslations += p.size();
        }
        return numTranslations;
    }

    private int countTranslationsForLanguage( @Nonnull String lang )
    {
        // search in all labels of a given language from all plugins not filtering for a concrete plugin
        int numTranslations = 0;
        for( Entry<String, Set<String>> e : LoaderUtils.getLoadedBundles().entrySet() )
        {
            Set<String> bundleNames = e.getValue();
            for( String bundleName : bundleNames )
            {
                BundleKey bundle = new BundleKey( e.getKey(), bundleName, lang );
                Properties p = loadFromClassLoaderAll( bundle );
                numTranslations += p.size();
            }
        }
        return numTranslations;
    }

    /**
     * @param pluginId plugin id where translations will be counted or an empty string if all translations in all plugin sources
     *            should be counted
     * @param lang the language for which translations should be counted.
     * @return the number of all non-empty translations for plugin <code>pluginId</code> in language <code>lang</code>.
     *         If {@code pluginId} is not given all translations in all plugins are counted.
     */
    public int countNonEmptyTranslations( @Nullable String pluginId, @Nonnull String lang )
    {
        if( StringFunctions.isEmpty( pluginId ) )
        {
            return countNonEmptyForLanguage( lang );
        }
        // search in all labels of a given language and a plugin to be searched
        int numTranslations = 0;
        // An unknown plugin yields zero.
        Set<String> bundleNames = LoaderUtils.getLoadedBundles().get( pluginId );
        if( bundleNames != null )
        {
            for( String bundleName : bundleNames )
            {
                BundleKey bundle = new BundleKey( pluginId, bundleName, lang );
                // Unlike countTranslations, runtime changes are included here. A change to "" then
                // counts as empty and is removed.
                Properties p = loadFromClassLoader( bundle );
                numTranslations += removeEmptyValues( p );
            }
        }
        return numTranslations;
    }

    private int countNonEmptyForLanguage( @Nonnull String lang )
    {
        // search in all labels of a given language from all plugins not filtering for a concrete plugin
        int numTranslations = 0;
        for( Entry<String, Set<String>> e : LoaderUtils.getLoadedBundles().entrySet() )
        {
            Set<String> bundleNames = e.getValue();
            for( String bundleName : bundleNames )
            {
                BundleKey bundle = new BundleKey( e.getKey(), bundleName, lang );
                Properties p = loadFromClassLoader( bundle );
                numTranslations += removeEmptyValues( p );
            }
        }
        return numTranslations;
    }

    /**
     * Removes empty values in place and returns how many remain. The loaded Properties are fresh
     * per call, so mutating them is harmless.
     */
    private int removeEmptyValues( Properties p )
    {
        // remove empty translations
        p.entrySet().removeIf( e -> StringFunctions.isEmpty( e.getValue() ) );
        return p.size();
    }

    @Nonnull
    public Set<String> getLanguagesForPlugin( String pluginId )
    {
        // Only null means all plugins here; an empty id is looked up as given.
        if( pluginId == null )
        {
            return getAllLanguages();
        }
        // iterate over all found bundles and get available languages from the bundles
        HashSet<String> options = new HashSet<>();
        Set<String> bundleNames = LoaderUtils.getLoadedBundles().get( pluginId );
        if( bundleNames == null )
        {
            return options;
        }
        for( String bundleName : bundleNames )
        {
            options.addAll( LabelSearchIndex.getAvailableLanguages( pluginId, bundleName ) );
        }
        return options;
    }

    @Nonnull
    public Set<String> getAllLanguages()
    {
        // iterate over all found bundles and get available languages from the bundles
        HashSet<String> options = new HashSet<>();
        for( Entry<String, Set<String>> entry : LoaderUtils.getLoadedBundles().entrySet() )
        {
            String pluginId = entry.getKey();
            for( String bundleName : entry.getValue() )
            {
                options.addAll( LabelSearchIndex.getAvailableLanguages( pluginId, bundleName ) );
            }
        }
        // Languages that exist only as runtime changes are added too. getLanguagesForPlugin does
        // not include them.
        options.addAll( translations.getEntries().stream().map( entry -> entry.getKey().language ).collect( Collectors.toSet() ) );
        return options;
    }

    /**
     * Store a translation and notify the session registry about the change
     * @param key the key of the entry
     * @param existingValue the value before the change, passed on to the data cache
     * @param value the value
     */
    public void saveTranslation( TranslationEntryRef key, String existingValue, String value )
    {
        // The change is stored before sessions are notified, so the queue and cache already hold
        // the new value.
        storeTranslation( key, existingValue, value );
        TranslationSessionRegistry.getInstance().notifyTranslationUpdated( key, value );
    }

    /**
     * Same as saveTranslation but without notifying sessions.
     */
    public void storeTranslation( TranslationEntryRef key, String existingValue, String value )
    {
        translations.enqueue( key, value );
        dataCache.notifyChanged( key, existingValue, value );
    }

}
