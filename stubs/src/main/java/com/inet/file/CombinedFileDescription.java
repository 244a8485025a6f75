/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.file;

import com.inet.file.FileCombiner.CombinedFile;

/** A combined file that the host serves for an application under a name. */
public class CombinedFileDescription {

    private final String app;

    private final int priority;

    private final String name;

    private final CombinedFile file;

    public CombinedFileDescription( String app, String name, CombinedFile file ) {
        this( app, 0, name, file );
    }

    public CombinedFileDescription( String app, int priority, String name, CombinedFile file ) {
        this.app = app;
        this.priority = priority;
        this.name = name;
        this.file = file;
    }

    public String getApp() {
        return app;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public CombinedFile getFile() {
        return file;
    }
}
