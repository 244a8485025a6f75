/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin.fs;

import java.io.File;

/** A file or folder of the host's data. */
public class ResourceFile {

    private final File file;

    public ResourceFile( File file ) {
        this.file = file;
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }
}
