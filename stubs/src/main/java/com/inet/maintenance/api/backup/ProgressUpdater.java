/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.maintenance.api.backup;

/** Takes the progress of a task. */
public interface ProgressUpdater {

    void updateProgress( int percent );
}
