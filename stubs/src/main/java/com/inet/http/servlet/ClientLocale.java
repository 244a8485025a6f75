/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.http.servlet;

import java.util.Locale;

/** The locale of the request or connection being served. */
public class ClientLocale {

    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    /**
     * @return the locale of the current client, English when none
     */
    public static Locale getThreadLocale() {
        Locale locale = LOCALE.get();
        return locale == null ? Locale.ENGLISH : locale;
    }

    /**
     * Set by the host while it serves a client.
     * @param locale the locale or null
     */
    public static void setThreadLocale( Locale locale ) {
        LOCALE.set( locale );
    }
}
