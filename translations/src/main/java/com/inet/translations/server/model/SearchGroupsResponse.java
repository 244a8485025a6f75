package com.inet.translations.server.model;

import com.inet.annotations.JsonData;
import com.inet.translations.server.model.internal.SearchGroupEntry;

import java.util.List;

/**
 * The server response. If no results where found, an empty entry list is transferred to the client.
 *
 */
@JsonData
public class SearchGroupsResponse {

    /**
     * Stored as given. searchGroups always passes a collected list, empty when nothing matched.
     */
    private List<SearchGroupEntry> entries;

    /**
     * Constructs a new SearchGroupsResponse.
     * 
     * @param entries that were found to the requested search term.
     */
    public SearchGroupsResponse(List<SearchGroupEntry> entries) {
        this.entries = entries;
    }


}
