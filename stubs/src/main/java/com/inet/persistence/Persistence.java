/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.persistence;

/** Where the host keeps its data. */
public class Persistence {

    /**
     * @return true, unless the setting host.persistence names another persistence than "file"
     */
    public static boolean isFilePersistence() {
        return "file".equals( System.getProperty( "host.persistence", "file" ) );
    }
}
