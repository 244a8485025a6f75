/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.maintenance.api.backup;

/** The state of a running backup or restore. */
public class BackupRunningStatus {
}
