/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.classloader;

import com.inet.http.servlet.ClientLocale;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

/** The texts of one resource bundle of a plug-in, in the client's locale. */
public class I18nMessages {

    private final String bundleName;

    private final Class<?> owner;

    /**
     * @param bundleName the bundle, e.g. "com.example.i18n.LanguageResources"
     * @param owner a class of the plug-in that owns the bundle
     */
    public I18nMessages( String bundleName, Class<?> owner ) {
        this.bundleName = bundleName;
        this.owner = owner;
        LoaderUtils.bundleLoaded( this );
    }

    String getBundleName() {
        return bundleName;
    }

    Class<?> getOwner() {
        return owner;
    }

    /**
     * @param key the key
     * @param args the arguments; with any, MessageFormat is applied
     * @return the user's saved translation, else the shipped text, else the key
     */
    public String getMsg( String key, Object... args ) {
        String text = getAll( ClientLocale.getThreadLocale() ).get( key );
        if( text == null ) {
            return key;
        }
        return args.length == 0 ? text : new MessageFormat( text, ClientLocale.getThreadLocale() ).format( args );
    }

    /**
     * @param locale the locale
     * @return every key of the bundle with its text in that locale
     */
    public Map<String, String> getAll( Locale locale ) {
        Map<String, String> result = new TreeMap<>();
        try {
            ResourceBundle bundle = LoaderUtils.getBundle( bundleName, locale, owner.getClassLoader() );
            for( String key : bundle.keySet() ) {
                result.put( key, bundle.getString( key ) );
            }
        } catch( MissingResourceException ex ) {
            // no shipped texts
        }
        String pluginId = LoaderUtils.getOwnerPlugin( owner );
        if( pluginId != null ) {
            String path = bundleName.replace( '.', '/' );
            // the language, then the full locale, which wins; "de" alone is read once
            for( String language : new LinkedHashSet<>( List.of( locale.getLanguage(), locale.toString() ) ) ) {
                String file = path + ("en".equals( language ) ? "" : "_" + language) + ".properties";
                LoaderUtils.getSavedTranslations( pluginId, file ).forEach( ( k, v ) -> result.put( (String)k, (String)v ) );
            }
        }
        return result;
    }
}
