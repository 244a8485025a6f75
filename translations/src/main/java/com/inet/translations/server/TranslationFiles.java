package com.inet.translations.server;

import com.inet.classloader.LoaderUtils;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.lib.util.LocaleUtils;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ResourceFile;
import com.inet.translations.TranslationsServerPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class which creates the name of a translations file in the translations folder for an plugin.
 */
public class TranslationFiles
{
    /**
     * get the file where the translations are stored for an plugin id
     *
     * @param pluginId The id of the plugin
     * @return the file with the translations
     */
    @Nonnull
    public static File getTranslationsFile( @Nonnull String pluginId )
    {
        // The @Nonnull annotation is not enforced at runtime, so null is checked explicitly.
        if( pluginId == null )
        {
            throw new IllegalArgumentException( "pluginId may not be null" );
        }
        if( pluginId.isEmpty() )
        {
            throw new IllegalArgumentException( "pluginId may not be empty" );
        }
        ResourceFile translationsDir = ServerPluginManager.getInstance().getTranslationsDir();
        File translationsDirFile = new File( translationsDir.getAbsolutePath() );
        if( !translationsDirFile.exists() )
        {
            // The directory is created so that callers can write the returned file directly.
            translationsDirFile.mkdirs();
        }

        // For the id "translations" this is <translationsDir>/translations.translation.zip.
        return new File( translationsDir.getAbsolutePath() + "/" + getTranslationsFileName( pluginId ) );
    }

    /**
     * get the file where the translations are stored for an plugin id relative in the translation folder
     *
     * @param pluginId The id of the plugin
     * @return the name of the translations file
     */
    @Nonnull
    protected static String getTranslationsFileName( @Nonnull String pluginId )
    {
        return pluginId + ".translation.zip";
    }

    /**
     * extract the plug-in id it used by an translation file
     *
     * @param translationsFile a file which was return by {@link #getTranslationsFile(String)}
     * @return the plugin id or null if the file does not contain a plugin id
     */
    @Nullable
    public static String extractPluginId( @Nonnull File translationsFile )
    {
        String fileName = translationsFile.getName();
        if( !fileName.endsWith( ".translation.zip" ) )
        {
            return null;
        }

        // This is the inverse of getTranslationsFileName: "foo.translation.zip" gives "foo", and a
        // file named only ".translation.zip" gives an empty id.
        return fileName.substring( 0, fileName.length() - ".translation.zip".length() );
    }

    /**
     * Extract the locale from ".properties file name."
     *
     * @param propertiesFileName
     *            the ".properties file name."
     * @return extracted locale
     */
    public static String extractLocale( final String propertiesFileName )
    {
        // Names without the ".properties" extension return null.
        if( !propertiesFileName.endsWith( ".properties" ) )
        {
            return null;
        }
        int startPos = 0;
        String lang = "";

        // Every underscore after position 0 starts a candidate that runs up to the last dot, so
        // "Res_de_DE.properties" first tries "de_DE" and then "DE"; a null result from
        // checkLocaleString is taken as a valid locale.
        while( ( startPos = propertiesFileName.indexOf( "_", startPos ) ) > 0 )
        {
            lang = propertiesFileName.substring( startPos + 1, propertiesFileName.lastIndexOf( "." ) );
            if( LocaleUtils.checkLocaleString( lang ) == null )
            {
                return lang;
            }

            TranslationsServerPlugin.LOGGER.debug( "Translations. Method: extractLocale; " + "propertiesFileName -> " + propertiesFileName + "; lang -> " + lang );
            startPos++;
        }

        // Only a name without any usable underscore falls back to "en"; if every candidate was
        // rejected, the last candidate is returned as it is.
        if( StringFunctions.isEmpty( lang ) )
        {
            // If we get here, then the default locale is used.
            lang = "en";
        }

        return lang;
    }

    /**
     * Get all localized keys for a plugin
     *
     * @param pluginId the plugin to search for
     * @return a list of the keys
     */
    @Nonnull
    protected static List<LocalizedKey> getLocalizedKeys( @Nonnull String pluginId )
    {
        Set<String> existings = new HashSet<>();
        List<LocalizedKey> localizedKeys = new ArrayList<>();
        Set<String> loadedBundles = LoaderUtils.getLoadedBundles().get( pluginId );
        if( loadedBundles != null )
        {
            for( String bundle : loadedBundles )
            {
                String simpleName = bundle;
                // The short name is the package segment in front of ".i18n.", or in front of the
                // last dot: "com.inet.foo.i18n.Messages" gives "Foo", and "com.inet.foo.Messages"
                // also gives "Foo".
                int end = bundle.lastIndexOf( ".i18n." );
                if( end < 0 )
                {
                    end = bundle.lastIndexOf( "." );
                }
                if( end > 0 )
                {
                    int start = bundle.lastIndexOf( '.', end - 1 );
                    // Names with only one dot, such as "foo.Bar", keep the full bundle name.
                    if( start > 0 )
                    {
                        start++;

                        simpleName = Character.toUpperCase( bundle.charAt( start ) ) + bundle.substring( start + 1, end );
                        // When two bundles map to the same short name, only the first one keeps
                        // it; the later one falls back to its full bundle name.
                        if( !existings.add( simpleName ) )
                        {
                            simpleName = bundle;
                        }
                    }
                }
                localizedKeys.add( new LocalizedKey( bundle, simpleName ) );
            }
        }
        return localizedKeys;
    }
}
