/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search;

/** A suggestion for a search text, e.g. key "plugin:translations". */
public class SuggestedValue {

    private final String key;

    private final String displayName;

    public SuggestedValue( String key, String displayName ) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }
}
