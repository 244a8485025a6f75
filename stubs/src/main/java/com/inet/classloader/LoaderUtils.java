/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.classloader;

import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The loaded resource bundles of the plug-ins and the users' saved translations. */
public class LoaderUtils {

    private static final List<I18nMessages> LOADED = new CopyOnWriteArrayList<>();

    /** plug-in id -> file path in its translations file -> texts */
    private static final Map<String, Map<String, Properties>> SAVED = new ConcurrentHashMap<>();

    static void bundleLoaded( I18nMessages messages ) {
        LOADED.add( messages );
    }

    /**
     * @return all I18nMessages created so far
     */
    public static List<I18nMessages> getAllMessages() {
        return LOADED;
    }

    /**
     * @return plug-in id -> names of the bundles loaded for it; only plug-ins the manager knows
     */
    public static Map<String, Set<String>> getLoadedBundles() {
        Map<String, Set<String>> result = new HashMap<>();
        for( I18nMessages messages : LOADED ) {
            String pluginId = getOwnerPlugin( messages.getOwner() );
            if( pluginId != null ) {
                result.computeIfAbsent( pluginId, k -> new LinkedHashSet<>() ).add( messages.getBundleName() );
            }
        }
        return result;
    }

    /**
     * The plug-in that owns a class: same class loader, and the class lies in the package of its ServerPlugin class or below.
     */
    static String getOwnerPlugin( Class<?> owner ) {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        for( String pluginId : manager.getLoadedPlugins() ) {
            ServerPluginDescription description = manager.getPluginDescription( pluginId );
            Class<?> pluginClass = description.getServerPlugin().getClass();
            if( pluginClass.getClassLoader() == owner.getClassLoader()
                && owner.getName().startsWith( pluginClass.getPackageName() + '.' ) ) {
                return pluginId;
            }
        }
        return null;
    }

    /**
     * @param bundleName the bundle
     * @param locale the locale, with no fall back to the default locale
     * @param classLoader the class loader of the plug-in
     * @return the shipped bundle
     */
    public static ResourceBundle getBundle( String bundleName, Locale locale, ClassLoader classLoader ) {
        return ResourceBundle.getBundle( bundleName, locale, classLoader,
                                         ResourceBundle.Control.getNoFallbackControl( ResourceBundle.Control.FORMAT_PROPERTIES ) );
    }

    /**
     * Drops the cached saved translations of a plug-in, so that they are read again.
     * @param pluginId the plug-in
     */
    public static void clearTranslationCache( String pluginId ) {
        SAVED.remove( pluginId );
    }

    static Properties getSavedTranslations( String pluginId, String filePath ) {
        Map<String, Properties> files = SAVED.computeIfAbsent( pluginId, LoaderUtils::readTranslationsFile );
        return files.getOrDefault( filePath, new Properties() );
    }

    private static Map<String, Properties> readTranslationsFile( String pluginId ) {
        Map<String, Properties> files = new HashMap<>();
        File file = new File( ServerPluginManager.getInstance().getTranslationsDir().getAbsolutePath(), pluginId + ".translation.zip" );
        if( file.isFile() ) {
            try( ZipFile zip = new ZipFile( file ) ) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while( entries.hasMoreElements() ) {
                    ZipEntry entry = entries.nextElement();
                    Properties properties = new Properties();
                    try( InputStream in = zip.getInputStream( entry ) ) {
                        properties.load( in );
                    }
                    files.put( entry.getName(), properties );
                }
            } catch( IOException ex ) {
                System.err.println( "Translations file " + file + ": " + ex );
            }
        }
        return files;
    }
}
