package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.translations.server.model.internal.PluginListEntry;

import java.util.List;
import java.util.Map;

/**
 * The Server response, when the user updates the list of plugin.
 * Detailed information about the groups are found in the Entries.
 * The response transfers the plugin-group information as well as the
 * plugin entries per group.
 */
@JsonData
public class PluginListResponse {

    /**
     * Gives the display order of the groups.
     */
    private List<LocalizedKey> pluginGroups;

    /**
     * Keyed by group name. Each list holds the plugin entries of that group.
     */
    private Map<String, List<PluginListEntry>> pluginList;

    /**
     * Creates a new plugin list response.
     * Map groups the entries to the pluginList per group.
     * @param pluginGroups the ordered Group names.
     * @param pluginList all groups as Keys mapped to a list of Entries.
     */
    public PluginListResponse(List<LocalizedKey> pluginGroups, Map<String, List<PluginListEntry>> pluginList) {
        // Both references are stored as given.
        this.pluginGroups = pluginGroups;
        this.pluginList = pluginList;
    }


}
