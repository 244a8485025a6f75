/*
 * Part of the stand-in for the host server: its web server (Jetty 9.4) on 127.0.0.1: the module list, the plug-ins'
 * servlets, the combined files of the remotegui application, the client glue and the websocket.
 */
package stubhost;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.shared.plugins.theme.server.ThemeResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import stubhost.plugins.remotegui.RemoteGuiPlugin;
import stubhost.plugins.theme.ThemePlugin;

class WebServer {

    private final Server server;

    private final ServerConnector connector;

    WebServer( Host host, int port ) throws Exception {
        server = new Server();
        connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        connector.setPort( port );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.NO_SESSIONS );
        context.setContextPath( "/" );
        context.addFilter( new FilterHolder( new LocaleFilter() ), "/*", EnumSet.of( DispatcherType.REQUEST ) );
        for( PluginServlet servlet : ServerPluginManager.getInstance().get( PluginServlet.class ) ) {
            context.addServlet( new ServletHolder( (Servlet)servlet ), servlet.getPath() + "/*" );
        }
        context.addServlet( new ServletHolder( new SocketServlet() ), "/ws" );
        context.addServlet( new ServletHolder( new HostServlet( host ) ), "/" );
        server.setHandler( context );
        server.start();
    }

    int getPort() {
        return connector.getLocalPort();
    }

    void stop() throws Exception {
        server.stop();
    }

    /**
     * @param acceptLanguage the header, may be null
     * @return its first locale, English when none
     */
    static Locale locale( String acceptLanguage ) {
        if( acceptLanguage == null || acceptLanguage.isBlank() ) {
            return Locale.ENGLISH;
        }
        List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse( acceptLanguage );
        return ranges.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag( ranges.get( 0 ).getRange() );
    }

    /** Sets ClientLocale to the request's locale. */
    static class LocaleFilter implements Filter {

        @Override
        public void init( FilterConfig config ) {
        }

        @Override
        public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
            ClientLocale.setThreadLocale( locale( ((HttpServletRequest)request).getHeader( "Accept-Language" ) ) );
            try {
                chain.doFilter( request, response );
            } finally {
                ClientLocale.setThreadLocale( null );
            }
        }

        @Override
        public void destroy() {
        }
    }

    /** The module list, the client glue, AngularJS and the files of the remotegui application. */
    static class HostServlet extends HttpServlet {

        private final Host host;

        HostServlet( Host host ) {
            this.host = host;
        }

        @Override
        protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException {
            String path = request.getRequestURI();
            ServerPluginManager manager = ServerPluginManager.getInstance();
            if( path.equals( "/" ) ) {
                moduleList( response );
            } else if( path.equals( "/host/moduleicon" ) ) {
                IModule module = manager.get( IModule.class ).stream().filter( m -> m.getPath().equals( request.getParameter( "path" ) ) ).findFirst().orElse( null );
                AngularContentService.serveStaticContent( request, response, module == null ? null : module.getBigIconUrl( 48 ), null, true );
            } else if( path.equals( "/host/angular.min.js" ) ) {
                AngularContentService.serveStaticContent( request, response,
                                                          getClass().getResource( "/META-INF/resources/webjars/angularjs/1.8.2/angular.min.js" ),
                                                          "application/javascript", true );
            } else if( path.equals( "/host/client.js" ) ) {
                AngularContentService.serveStaticContent( request, response, getClass().getResource( "/stubhost/client.js" ), "application/javascript", false );
            } else if( path.equals( "/remotegui/theme.css" ) && manager.isPluginLoaded( "theme" ) ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write( ("/* " + ThemePlugin.MSG.getMsg( "theme.header" ) + " */\n").getBytes( StandardCharsets.UTF_8 ) );
                for( ThemeResource resource : manager.get( ThemeResource.class ).stream().filter( t -> t.getApp().equals( "remotegui" ) )
                                                       .sorted( Comparator.comparingInt( ThemeResource::getPriority ) ).collect( Collectors.toList() ) ) {
                    try( InputStream in = resource.getFile().openStream() ) {
                        in.transferTo( out );
                    }
                    out.write( '\n' );
                }
                write( response, "text/css; charset=utf-8", out.toByteArray() );
            } else if( path.startsWith( "/remotegui/" ) ) {
                String name = path.substring( "/remotegui/".length() );
                List<CombinedFileDescription> files = manager.get( CombinedFileDescription.class ).stream()
                                .filter( f -> f.getApp().equals( "remotegui" ) && f.getName().equals( name ) )
                                .sorted( Comparator.comparingInt( CombinedFileDescription::getPriority ) ).collect( Collectors.toList() );
                if( files.isEmpty() ) {
                    response.sendError( HttpServletResponse.SC_NOT_FOUND );
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for( CombinedFileDescription file : files ) {
                    out.write( file.getFile().getContent( ClientLocale.getThreadLocale() ) );
                }
                write( response, files.get( 0 ).getFile().getMimeType(), out.toByteArray() );
            } else {
                response.sendError( HttpServletResponse.SC_NOT_FOUND );
            }
        }

        private void moduleList( HttpServletResponse response ) throws IOException {
            I18nMessages msg = RemoteGuiPlugin.MSG;
            StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" ).append( msg.getMsg( "remotegui.title" ) )
                            .append( "</title></head><body>\n<h1>" ).append( msg.getMsg( "remotegui.title" ) ).append( "</h1>\n<ul>\n" );
            // the stand-in user holds every permission, so every module is listed
            for( IModule module : ServerPluginManager.getInstance().get( IModule.class ) ) {
                html.append( "<li style=\"border-left: 8px solid " ).append( module.getColor() ).append( "\"><a href=\"" ).append( module.getPath() )
                    .append( "\"><img src=\"/host/moduleicon?path=" ).append( module.getPath() ).append( "\" width=\"48\" height=\"48\" alt=\"\"> " )
                    .append( escape( module.getName() ) ).append( "</a> " ).append( escape( module.getDescription() ) ).append( "</li>\n" );
            }
            if( ServerPluginManager.getInstance().get( IModule.class ).isEmpty() ) {
                html.append( "<li>" ).append( msg.getMsg( "remotegui.empty" ) ).append( "</li>\n" );
            }
            html.append( "</ul>\n<h2>" ).append( msg.getMsg( "remotegui.help" ) ).append( "</h2>\n<ul>\n" );
            for( HelpProviderImpl help : host.getHelpTopics() ) {
                html.append( "<li>" ).append( escape( help.getId() ) ).append( ": " ).append( help.getTopic() ).append( "</li>\n" );
            }
            html.append( "</ul>\n</body></html>\n" );
            write( response, "text/html; charset=utf-8", html.toString().getBytes( StandardCharsets.UTF_8 ) );
        }

        private static String escape( String text ) {
            return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
        }

        private static void write( HttpServletResponse response, String contentType, byte[] content ) throws IOException {
            response.setContentType( contentType );
            response.getOutputStream().write( content );
        }
    }

    /** The websocket endpoint: each connection gets a polling id and the locale of its upgrade request. */
    static class SocketServlet extends WebSocketServlet {

        @Override
        public void configure( WebSocketServletFactory factory ) {
            factory.getPolicy().setIdleTimeout( 60 * 60 * 1000L );
            factory.setCreator( ( request, response ) -> new Socket( locale( request.getHeader( "Accept-Language" ) ) ) );
        }
    }

    static class Socket implements WebSocketListener {

        private final Locale locale;

        private WebsocketConnection connection;

        Socket( Locale locale ) {
            this.locale = locale;
        }

        @Override
        public void onWebSocketConnect( Session session ) {
            connection = new WebsocketConnection( UUID.randomUUID().toString(), locale, text -> {
                try {
                    session.getRemote().sendString( text );
                } catch( IOException ex ) {
                    System.err.println( "websocket: " + ex );
                }
            } );
            WebSocketEventHandler.getInstance().opened( connection );
        }

        @Override
        public void onWebSocketText( String message ) {
            WebSocketEventHandler.getInstance().received( connection, message );
        }

        @Override
        public void onWebSocketClose( int statusCode, String reason ) {
            WebSocketEventHandler.getInstance().closed( connection );
        }

        @Override
        public void onWebSocketError( Throwable cause ) {
        }

        @Override
        public void onWebSocketBinary( byte[] payload, int offset, int len ) {
        }
    }
}
