/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.error;

/** Error helpers. */
public class ErrorCode {

    /**
     * Throws any throwable without declaring it.
     * @param th the throwable
     */
    public static void throwAny( Throwable th ) {
        ErrorCode.<RuntimeException> sneaky( th );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> void sneaky( Throwable th ) throws T {
        throw (T)th;
    }
}
