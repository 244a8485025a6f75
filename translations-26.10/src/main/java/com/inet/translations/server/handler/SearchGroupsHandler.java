package com.inet.translations.server.handler;

import com.inet.classloader.translations.TranslationSearchIndex;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.translations.server.model.SearchGroupsRequest;
import com.inet.translations.server.model.SearchGroupsResponse;
import com.inet.translations.server.model.internal.SearchGroupEntry;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Handle the search groups request to support the handling of translations-search groups.
 * The groups are the suggested tags of the translation search index to the given search term.
 *
 */
public class SearchGroupsHandler extends ServiceMethod<SearchGroupsRequest, SearchGroupsResponse> {

    /**
     * Gets the group for the search entry to help to filter the key.
     * 
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @param requestBody containing the search term
     * @return the groups to the given search term
     * @throws IOException if an error occurs during execution
     */
    public SearchGroupsResponse searchGroups(HttpServletRequest request, HttpServletResponse response, SearchGroupsRequest requestBody) throws IOException {
        // The term is passed to the search index unchanged; nothing here trims or checks it.
        String searchTerm = requestBody.getSearchTerm();

        // Each suggested tag becomes one entry with its key and display name, in the order the
        // index returns them. No suggestions give an empty list.
        List<SearchGroupEntry> groupIds = TranslationSearchIndex.getInstance().getSuggestedTags(searchTerm).stream()
                .map((value) -> new SearchGroupEntry(value.getKey(), value.getDisplayName()))
                .collect(Collectors.toList());
        return new SearchGroupsResponse(groupIds);
    }

    @Override
    public String getMethodName() {
        return "translations_searchgroups";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Object invoke(HttpServletRequest request, HttpServletResponse response, Object requestBody) throws IOException {
        // Casts the body; the framework must deliver a SearchGroupsRequest for this method name.
        return this.searchGroups(request, response, (SearchGroupsRequest) requestBody);
    }

}
