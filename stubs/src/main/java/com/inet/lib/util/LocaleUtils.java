/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.util;

import java.util.Locale;

/** Locale helpers. */
public class LocaleUtils {

    /**
     * @param locale a locale string such as "de" or "zh_TW"
     * @return the locale
     */
    public static Locale valueOf( String locale ) {
        String[] parts = locale.split( "_", 3 );
        return new Locale( parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "" );
    }

    /**
     * @param locale a locale string
     * @return null for a valid locale string, else the reason
     */
    public static String checkLocaleString( String locale ) {
        String[] parts = locale.split( "_", -1 );
        if( parts.length > 2 ) {
            return "too many parts: " + locale;
        }
        if( !parts[0].matches( "[a-z]{2,3}" ) ) {
            return "not a language: " + parts[0];
        }
        if( parts.length == 2 && !parts[1].matches( "[A-Z]{2}|[0-9]{3}" ) ) {
            return "not a country: " + parts[1];
        }
        return null;
    }
}
