/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/** A help topic of a plug-in; the stand-in user holds every permission. */
public class HelpProviderImpl {

    private final String id;

    private final int topic;

    public HelpProviderImpl( String id, int topic, Permission permission ) {
        this.id = id;
        this.topic = topic;
    }

    public String getId() {
        return id;
    }

    public int getTopic() {
        return topic;
    }
}
