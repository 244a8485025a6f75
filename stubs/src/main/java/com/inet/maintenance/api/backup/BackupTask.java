/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.maintenance.api.backup;

import com.inet.shared.utils.Version;

import java.net.URL;
import java.nio.file.Path;
import java.util.Set;

/** A part of the backup that the maintenance plug-in runs. */
public interface BackupTask {

    String getKey();

    String getTitle();

    String getDescription();

    URL getIconURL();

    void execute( Path taskDataDirectory, BackupRunningStatus status, BackupContentInformation metadata, ProgressUpdater updateProgress ) throws Throwable;

    void restore( Path taskDataDirectory, BackupRunningStatus status, ProgressUpdater updateProgress ) throws Throwable;

    Set<Version> getSupportedDataVersions();
}
