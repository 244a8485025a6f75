/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.shared.utils;

/** A version such as "20.10". */
public class Version {

    private final String version;

    public Version( String version ) {
        this.version = version.trim();
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof Version && version.equals( ((Version)obj).version );
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
