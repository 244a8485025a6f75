/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.maintenance.api.backup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the host keeps of a backup: the details each task added. */
public class BackupContentInformation {

    private final Map<String, List<String>> taskDetails = new LinkedHashMap<>();

    public void addTaskDetails( String key, String detail ) {
        taskDetails.computeIfAbsent( key, k -> new ArrayList<>() ).add( detail );
    }

    public Map<String, List<String>> getTaskDetails() {
        return taskDetails;
    }
}
