/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui.angular;

import com.inet.classloader.I18nMessages;
import com.inet.classloader.LoaderUtils;
import com.inet.http.servlet.ClientLocale;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.plugins.theme.server.ThemeResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Writes the host page of a module and static content. */
public class AngularContentService {

    /**
     * Writes the host page: AngularJS, the host's client glue, the module's scripts and styles, and its template.
     * @param request the request
     * @param response the response
     * @param replace texts to replace in the template (${key}), may be null
     * @param metaData the module's page
     * @throws IOException if it fails
     */
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> replace,
                                      ModuleMetaData metaData ) throws IOException {
        String template;
        try( InputStream in = metaData.getTemplateUrl().openStream() ) {
            template = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        if( replace != null ) {
            for( Map.Entry<String, String> e : replace.entrySet() ) {
                template = template.replace( "${" + e.getKey() + "}", e.getValue() );
            }
        }
        StringBuilder page = new StringBuilder( "<!DOCTYPE html>\n<html lang=\"" ).append( ClientLocale.getThreadLocale().getLanguage() )
                        .append( "\"><head><meta charset=\"utf-8\">\n<link rel=\"stylesheet\" href=\"/remotegui/defaulttheme.css\">\n" );
        if( !ServerPluginManager.getInstance().get( ThemeResource.class ).isEmpty() ) {
            page.append( "<link rel=\"stylesheet\" href=\"/remotegui/theme.css\">\n" );
        }
        page.append( "<script src=\"/host/angular.min.js\"></script>\n<script src=\"/host/client.js\"></script>\n" );
        page.append( "<script>host.modulePath = '" ).append( metaData.getPath() ).append( "';</script>\n" );
        for( String js : metaData.getJsPaths() ) {
            page.append( "<script src=\"/remotegui/" ).append( js ).append( "\"></script>\n" );
        }
        page.append( "</head>\n<body ng-app=\"app\">\n" ).append( template ).append( "\n</body></html>\n" );
        response.setContentType( "text/html; charset=utf-8" );
        response.getOutputStream().write( page.toString().getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * Streams the content of a URL with its content type.
     * @param request the request
     * @param response the response
     * @param url the content
     * @param contentType the content type, null to take it from the name
     * @param cache true: the client may cache it
     * @throws IOException if it fails
     */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL url, String contentType,
                                           boolean cache ) throws IOException {
        if( url == null ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String type = contentType != null ? contentType : URLConnection.guessContentTypeFromName( url.getPath() );
        response.setContentType( type != null ? type : "application/octet-stream" );
        if( cache ) {
            response.setHeader( "Cache-Control", "max-age=3600" );
        }
        try( InputStream in = url.openStream(); OutputStream out = response.getOutputStream() ) {
            in.transferTo( out );
        }
    }

    private static volatile boolean preloaded;

    /**
     * Loads the registered bundles once.
     */
    public static void preloadI18nMessages() {
        if( preloaded ) {
            return;
        }
        preloaded = true;
        for( I18nMessages messages : LoaderUtils.getAllMessages() ) {
            messages.getAll( ClientLocale.getThreadLocale() );
        }
    }
}
