/*
 * Serves the translations Angular application under /translations. The constructor registers the
 * search-groups and plugin-icon service methods, and each GET renders the translation.html
 * template with PWA enabled and translationsCore.js added. The first GET on this servlet instance
 * also starts a background preload of the i18n messages.
 */
package com.inet.translations.server;

import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.handler.PluginIconHandler;
import com.inet.translations.server.handler.SearchGroupsHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ForkJoinPool;

/**
 * Servlet to serve the Angular App
 */
public class TranslationsServlet extends AngularApplicationServlet
{

    /**
     * Set on the first GET so the i18n preload is started only once for this servlet instance.
     */
    private boolean initialized = false;

    /**
     * Create a new TranslationServlet
     */
    public TranslationsServlet()
    {
        super( "/translations" );
        addServiceMethod( new SearchGroupsHandler() );
        addServiceMethod( new PluginIconHandler() );
    }

    @Override
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String urlPath,
                           HashMap<String, String> keyValuePairs ) throws IOException
    {
        URL templateUrl = getClass().getResource( "/com/inet/translations/resources/translation.html" );
        ModuleMetaData moduleData = new ModuleMetaData( getPath(), templateUrl );
        moduleData.setPWAEnabled( true );
        moduleData.addJsPath( "translationsCore.js" );

        // The page is served before the preload starts, so the first request does not wait for it.
        AngularContentService.serveTemplate( request, response, null, moduleData );

        // on the first request, preload the i18n messages in the background
        if( !initialized )
        {
            initialized = true;
            // The preload runs on the common pool, and the debug message is logged right after
            // scheduling, not after it finishes.
            ForkJoinPool.commonPool().execute( () -> {
                AngularContentService.preloadI18nMessages();
            } );
            TranslationsServerPlugin.LOGGER.debug("Translations. Register service methods and templates -> done");
        }
    }
}
