package com.inet.translations.server.model;

import com.inet.annotations.JsonData;

/**
 * The client requests the possible search-groups to given search-term key.
 * The groups are returned to the client to be able to use them for filtering.
 *
 */
@JsonData
public class SearchGroupsRequest {

    /**
     * Set only through JSON deserialization; there is no setter.
     */
    private String searchTerm;

    /**
     * Construct an empty object for the data model.
     */
    private SearchGroupsRequest() {

    }

    /**
     * The search term that the groups must match to.
     * @return the search term that is searched.
     */
    public String getSearchTerm() {
        return searchTerm;
    }

}
