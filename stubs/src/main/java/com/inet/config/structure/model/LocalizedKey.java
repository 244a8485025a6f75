/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.config.structure.model;

import java.util.Objects;

/** A key with its name for display. */
public class LocalizedKey {

    private String key;

    private String displayName;

    public LocalizedKey( String key, String displayName ) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int hashCode() {
        return Objects.hash( key, displayName );
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof LocalizedKey) ) {
            return false;
        }
        LocalizedKey other = (LocalizedKey)obj;
        return Objects.equals( key, other.key ) && Objects.equals( displayName, other.displayName );
    }
}
