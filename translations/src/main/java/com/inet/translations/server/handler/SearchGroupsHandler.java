package com.inet.translations.server.handler;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.translations.server.model.SearchGroupsRequest;
import com.inet.translations.server.model.SearchGroupsResponse;
import com.inet.translations.server.model.internal.SearchGroupEntry;
import com.inet.translations.server.resource.LabelSearchIndex;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a ServiceMethod implementation for searching groups.
 * It extends the ServiceMethod class and overrides its methods to provide specific functionality for searching groups.
 *
 */
public class SearchGroupsHandler extends ServiceMethod<SearchGroupsRequest, SearchGroupsResponse>
{

  /**
   * This method is called to search for groups based on the provided request.
   * It takes an HttpServletRequest, HttpServletResponse, and a SearchGroupsRequest as parameters and returns a SearchGroupsResponse.
   *
   * @param req The HttpServletRequest.
   * @param resp The HttpServletResponse.
   * @param request The SearchGroupsRequest.
   * @return A SearchGroupsResponse containing the results of the search.
   */
  public SearchGroupsResponse searchGroups( HttpServletRequest req, HttpServletResponse resp, SearchGroupsRequest request )
    throws IOException
  {
    // Suggestions keep the order returned by suggest. Only key and display name go to the client,
    // and no match yields an empty list.
    List<SearchGroupEntry> groups = LabelSearchIndex.getInstance()
                                                    .suggest( request.getSearchTerm() )
                                                    .stream()
                                                    .map( i -> new SearchGroupEntry( i.getKey(), i.getDisplayName() ) )
                                                    .collect( Collectors.toList() );
    // The list is passed to the response as built here.
    return new SearchGroupsResponse( groups );
  }

  @Override
  public SearchGroupsResponse invoke( HttpServletRequest req, HttpServletResponse resp, SearchGroupsRequest request )
    throws IOException
  {
    return searchGroups( req, resp, request );
  }

  /**
   * This method returns the name of the method.
   *
   * @return The name of the method.
   */
  @Override
  public String getMethodName()
  {
    // The client calls this handler by this exact name.
    return "translations_searchgroups";
  }

  /**
   * This method returns the type of the method.
   *
   * @return The type of the method.
   */
  @Override
  public short getMethodType()
  {
    return 1;
  }
}
