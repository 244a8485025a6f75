/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

import com.inet.shared.utils.Version;

/** The application that the host runs. */
public class ApplicationDescription {

    private final Version version;

    public ApplicationDescription( Version version ) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }
}
