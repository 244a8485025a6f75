/*
 * Stand-in for the host server: loads the stand-in plug-ins and the plug-in jars the way the host does, and serves them
 * on this machine (WebServer), or runs a maintenance command (backup / restore).
 */
package stubhost;

import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.shared.plugins.theme.server.ThemeResource;
import com.inet.shared.utils.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubhost.plugins.maintenance.MaintenancePlugin;
import stubhost.plugins.remotegui.RemoteGuiPlugin;
import stubhost.plugins.theme.ThemePlugin;

/**
 * Settings (system properties): host.port (default 8080, 0 for any free port), host.data (data folder, default "data"),
 * host.standins (stand-in plug-ins, default "remotegui,maintenance"; add "theme" for the theme plug-in),
 * host.translate.standin=true (start the translation service stand-in), host.persistence (default "file").
 */
public class Host {

    public static final Version VERSION = new Version( "20.10" );

    private static final Map<String, Class<? extends ServerPlugin>> STANDINS = Map.of( "remotegui", RemoteGuiPlugin.class, "maintenance",
                                                                                         MaintenancePlugin.class, "theme", ThemePlugin.class );

    private final HelpProviderContainer help = new HelpProviderContainer();

    private WebServer server;

    private TranslateStandIn translateStandIn;

    /**
     * java -jar host.jar [backup|restore FOLDER] PLUGIN.jar...
     * @param args the command and the plug-in jars
     * @throws Exception if the start fails
     */
    public static void main( String[] args ) throws Throwable {
        List<String> list = new ArrayList<>( Arrays.asList( args ) );
        String command = !list.isEmpty() && (list.get( 0 ).equals( "backup" ) || list.get( 0 ).equals( "restore" )) ? list.remove( 0 ) : null;
        File folder = command != null ? new File( list.remove( 0 ) ) : null;
        Host host = load( list.stream().map( File::new ).collect( Collectors.toList() ) );
        if( "backup".equals( command ) ) {
            MaintenancePlugin.backup( folder );
        } else if( "restore".equals( command ) ) {
            if( !MaintenancePlugin.restore( folder ) ) {
                System.exit( 1 );
            }
        } else {
            host.serve();
            System.out.println( "Serving on http://127.0.0.1:" + host.getPort() + "/" );
        }
    }

    /**
     * Loads the stand-in plug-ins and the plug-in jars, each jar in its own class loader, and calls init, registerHelp and
     * registerExtension in dependency order.
     * @param jars the plug-in jars
     * @return the host
     * @throws IOException if a jar can't be read
     */
    public static Host load( List<File> jars ) throws IOException {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        manager.setDataDir( new File( System.getProperty( "host.data", "data" ) ).getAbsoluteFile() );
        Host host = new Host();
        if( Boolean.getBoolean( "host.translate.standin" ) ) {
            host.translateStandIn = new TranslateStandIn();
            System.setProperty( "translations.google.url", host.translateStandIn.getUrl() );
        }
        Map<String, ServerPluginDescription> found = new LinkedHashMap<>();
        for( String name : System.getProperty( "host.standins", "remotegui,maintenance" ).split( "," ) ) {
            ServerPlugin plugin = newInstance( STANDINS.get( name.trim() ) );
            found.put( name.trim(), new ServerPluginDescription( plugin, Host.class.getClassLoader() ) );
        }
        for( File jar : jars ) {
            PluginClassLoader loader = new PluginClassLoader( jar.toURI().toURL(), Host.class.getClassLoader() );
            ServerPlugin plugin = newInstance( findPluginClass( jar, loader ) );
            ServerPluginDescription description = new ServerPluginDescription( plugin, loader );
            found.put( description.getId(), description );
        }
        List<ServerPluginDescription> ordered = new ArrayList<>();
        for( ServerPluginDescription description : found.values() ) {
            addInOrder( description, found, ordered );
        }
        manager.register( ApplicationDescription.class, new ApplicationDescription( VERSION ) );
        ordered.forEach( manager::addPlugin );
        ordered.forEach( d -> d.getServerPlugin().init( manager ) );
        ordered.forEach( d -> d.getServerPlugin().registerHelp( host.help ) );
        ordered.forEach( d -> d.getServerPlugin().registerExtension( manager ) );
        host.printRegistrations( ordered );
        return host;
    }

    private static void addInOrder( ServerPluginDescription description, Map<String, ServerPluginDescription> found,
                                    List<ServerPluginDescription> ordered ) {
        if( ordered.contains( description ) ) {
            return;
        }
        for( String dependency : description.getDependencyIds() ) {
            if( !found.containsKey( dependency ) ) {
                throw new IllegalStateException( "Plug-in " + description.getId() + " needs " + dependency );
            }
        }
        List<String> dependencies = new ArrayList<>( description.getDependencyIds() );
        dependencies.addAll( description.getOptionalDependencyIds() );
        for( String dependency : dependencies ) {
            if( found.containsKey( dependency ) ) {
                addInOrder( found.get( dependency ), found, ordered );
            }
        }
        ordered.add( description );
    }

    private static ServerPlugin newInstance( Class<?> type ) {
        try {
            return (ServerPlugin)type.getDeclaredConstructor().newInstance();
        } catch( ReflectiveOperationException ex ) {
            throw new IllegalStateException( ex );
        }
    }

    /**
     * The plug-in's ServerPlugin class is the class of the jar that carries @PluginInfo.
     */
    private static Class<?> findPluginClass( File jar, ClassLoader loader ) throws IOException {
        byte[] marker = ("L" + PluginInfo.class.getName().replace( '.', '/' ) + ";").getBytes( StandardCharsets.UTF_8 );
        try( ZipFile zip = new ZipFile( jar ) ) {
            for( ZipEntry entry : zip.stream().collect( Collectors.toList() ) ) {
                if( !entry.getName().endsWith( ".class" ) ) {
                    continue;
                }
                byte[] bytes;
                try( InputStream in = zip.getInputStream( entry ) ) {
                    bytes = in.readAllBytes();
                }
                if( indexOf( bytes, marker ) >= 0 ) {
                    Class<?> type = loader.loadClass( entry.getName().replace( '/', '.' ).substring( 0, entry.getName().length() - 6 ) );
                    if( type.isAnnotationPresent( PluginInfo.class ) && ServerPlugin.class.isAssignableFrom( type ) ) {
                        return type;
                    }
                }
            }
        } catch( ClassNotFoundException ex ) {
            throw new IOException( ex );
        }
        throw new IOException( "No ServerPlugin with @PluginInfo in " + jar );
    }

    private static int indexOf( byte[] data, byte[] part ) {
        outer: for( int i = 0; i <= data.length - part.length; i++ ) {
            for( int j = 0; j < part.length; j++ ) {
                if( data[i + j] != part[j] ) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void printRegistrations( List<ServerPluginDescription> plugins ) {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        System.out.println( "Plug-ins: " + plugins.stream().map( ServerPluginDescription::getId ).collect( Collectors.joining( ", " ) ) );
        manager.get( IModule.class ).forEach( m -> System.out.println( "Module: " + m.getPath() + " (" + m.getName() + ")" ) );
        manager.get( PluginServlet.class ).forEach( s -> System.out.println( "Servlet: " + s.getPath() ) );
        help.getProviders().forEach( h -> System.out.println( "Help topic: " + h.getId() + " " + h.getTopic() ) );
        manager.get( WebSocketEvent.class ).forEach( e -> System.out.println( "Event: " + e.getEventName() ) );
        manager.get( CombinedFileDescription.class ).forEach( f -> System.out.println( "File: /" + f.getApp() + "/" + f.getName() ) );
        manager.get( ThemeResource.class ).forEach( t -> System.out.println( "Theme resource: " + t.getFile() ) );
        manager.get( BackupTask.class ).forEach( t -> System.out.println( "Backup task: " + t.getKey() ) );
    }

    /**
     * @return the help topics the plug-ins registered
     */
    public List<HelpProviderImpl> getHelpTopics() {
        return help.getProviders();
    }

    /**
     * Starts the web server on 127.0.0.1.
     * @throws Exception if it fails
     */
    public void serve() throws Exception {
        server = new WebServer( this, Integer.getInteger( "host.port", 8080 ) );
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Stops the web server and the translation service stand-in.
     * @throws Exception if it fails
     */
    public void stop() throws Exception {
        if( server != null ) {
            server.stop();
        }
        if( translateStandIn != null ) {
            translateStandIn.stop();
        }
    }
}
