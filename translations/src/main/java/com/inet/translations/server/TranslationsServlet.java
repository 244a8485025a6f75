/*
 * Serves the translations Angular application under /translations, with the group search and
 * plugin icon handlers registered as service methods in the constructor. Each GET serves the HTML
 * template with the core script and PWA support enabled, and the first GET also starts a
 * background preload of i18n messages.
 */
package com.inet.translations.server;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.handler.PluginIconHandler;
import com.inet.translations.server.handler.SearchGroupsHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ForkJoinPool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TranslationsServlet extends AngularApplicationServlet
{

    /**
     * Set on the first GET, so the i18n preload starts once per servlet instance.
     */
    private boolean preloaded;

    public TranslationsServlet()
    {
        super( "/translations" );
        addServiceMethod( new SearchGroupsHandler() );
        addServiceMethod( new PluginIconHandler() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleGet( HttpServletRequest request,
                           HttpServletResponse response,
                           String pathInfo,
                           HashMap<String, String> replace )
        throws IOException
    {
        ModuleMetaData metaData = new ModuleMetaData( getPath(), getClass().getResource( "/com/inet/translations/resources/translation.html" ) );
        metaData.setPWAEnabled( true );

        metaData.addJsPath( "translationsCore.js" );
        AngularContentService.serveTemplate( request, response, null, metaData );

        // The preload is handed to the common ForkJoinPool after the template is served, so the
        // request thread does not wait for it.
        if( !preloaded )
        {
            preloaded = true;
            ForkJoinPool.commonPool().execute(() -> AngularContentService.preloadI18nMessages() );
            TranslationsServerPlugin.LOGGER.debug( "Translations. Register service methods and templates -> done" );
        }
    }

}
