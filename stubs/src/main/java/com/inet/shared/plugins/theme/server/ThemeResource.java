/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.shared.plugins.theme.server;

import java.net.URL;

/** A style sheet (LESS) that the theme plug-in adds to an application. */
public class ThemeResource {

    private final int priority;

    private final String app;

    private final URL file;

    public ThemeResource( int priority, String app, URL file ) {
        this.priority = priority;
        this.app = app;
        this.file = file;
    }

    public int getPriority() {
        return priority;
    }

    public String getApp() {
        return app;
    }

    public URL getFile() {
        return file;
    }
}
