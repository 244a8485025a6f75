package com.inet.translations.server.handler;

import com.inet.config.structure.ConfigStructure;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for serving plugin icons.
 * It extends the ServiceMethod class and implements its invoke method.
 * The serve method uses the AngularContentService to serve static content.
 */
public class PluginIconHandler extends ServiceMethod<Void, Void>
{

  /**
   * Default plugin icon.
   */
  private final static URL defaultIcon = ConfigStructure.class.getClassLoader().getResource(
                                                                                    "com/inet/config/structure/core/plugin_48.png" );

  /**
   * This method is used to serve plugin icons.
   * It uses the AngularContentService to serve static content.
   *
   * @param httpRequest The HttpServletRequest instance.
   * @param response The HttpServletResponse instance.
   * @param request The request parameters.
   * @return null
   */
  public Void serve( HttpServletRequest httpRequest, HttpServletResponse response, Void request ) throws IOException
  {
    // A missing or empty pluginId falls back to the translations plugin's own icon in resolveIcon.
    String pluginId = httpRequest.getParameter( "pluginId" );
    // A fresh visited set is created for each request, so results never depend on earlier
    // requests.
    URL icon = resolveIcon( pluginId, new HashSet<>() );

    AngularContentService.serveStaticContent( httpRequest, response, icon, null, true );
    return null;
  }

  @Override
  public Void invoke( HttpServletRequest httpRequest, HttpServletResponse response, Void request ) throws IOException
  {
    return serve( httpRequest, response, request );
  }

  @Override
  public String getMethodName()
  {
    return "translations_pluginicon";
  }

  @Override
  public short getMethodType()
  {
    return 2;
  }

  /**
   * Resolve the icon of the plugin. Will look at the plugin itself, then at the dependencies.
   * To prevent infinite recursion, the dependencies will only be looked if they were not already checked.
   *
   * @param pluginId the plugin id
   * @param dependencies the list of already checked dependencies
   * @return the icon or {@link #defaultIcon} if none was found
   */
  protected URL resolveIcon( String pluginId, Set<String> dependencies )
  {
    URL icon = null;
    // An empty id is handled here, so it is never looked up as a plugin.
    if( StringFunctions.isEmpty( pluginId ) )
    {
      icon = getClass().getResource( "/com/inet/translations/resources/img/translations_48.png" );
    }
    else
    {
      ServerPluginDescription pluginDescription = ServerPluginManager.getInstance().getPluginDescription( pluginId );
      Iterator<String> dependencyIterator = pluginDescription.getDependencyIds().iterator();
      icon = pluginDescription.getIcon();
      // Dependencies are searched depth-first in iteration order, and the first icon found wins.
      while( icon == null && dependencyIterator.hasNext() )
      {
        String dependency = dependencyIterator.next();
        // The shared set lets each dependency be checked at most once, which also stops cycles.
        if( dependencies.add( dependency ) )
        {
          icon = resolveIcon( dependency, dependencies );
          // A dependency that resolves only to the default icon counts as not found, so the search
          // continues with the next dependency.
          if( icon.equals( defaultIcon ) )
          {
            icon = null;
          }
        }
      }
    }
    if( icon == null )
    {
      icon = defaultIcon;
    }
    return icon;
  }
}
