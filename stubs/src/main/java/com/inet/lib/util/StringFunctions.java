/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.lib.util;

/** String helpers. */
public class StringFunctions {

    /**
     * @param value a string or other value
     * @return true for null or an empty text
     */
    public static boolean isEmpty( Object value ) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * @param th an error
     * @return its message, else its class name
     */
    public static String getUserFriendlyErrorMessage( Throwable th ) {
        String message = th.getMessage();
        return isEmpty( message ) ? th.getClass().getName() : message;
    }
}
