/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

import com.inet.plugin.fs.ResourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the loaded plug-ins and the extensions they register. */
public class ServerPluginManager {

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    private final Map<String, ServerPluginDescription> plugins = Collections.synchronizedMap( new LinkedHashMap<>() );

    private volatile File dataDir = new File( "data" );

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an extension.
     * @param type the extension type
     * @param instance the extension
     */
    public <T> void register( Class<T> type, T instance ) {
        extensions.computeIfAbsent( type, k -> new CopyOnWriteArrayList<>() ).add( instance );
    }

    /**
     * @param type the extension type
     * @return the registered extensions in registration order
     */
    @SuppressWarnings( "unchecked" )
    public <T> List<T> get( Class<T> type ) {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, Collections.emptyList() ) );
    }

    /**
     * @param type the extension type
     * @return the one registered extension
     * @throws IllegalStateException if not exactly one is registered
     */
    public <T> T getSingleInstance( Class<T> type ) {
        List<T> list = get( type );
        if( list.size() != 1 ) {
            throw new IllegalStateException( list.size() + " instances of " + type.getName() );
        }
        return list.get( 0 );
    }

    /**
     * @param type the extension type
     * @param name the extension name
     * @param ignoreCase true: the name is compared ignoring case
     * @return the extension of that name
     * @throws IllegalStateException if there is none
     */
    public <T extends NamedExtension> T getSingleInstanceByName( Class<T> type, String name, boolean ignoreCase ) {
        for( T extension : get( type ) ) {
            String extensionName = extension.getExtensionName();
            if( ignoreCase ? extensionName.equalsIgnoreCase( name ) : extensionName.equals( name ) ) {
                return extension;
            }
        }
        throw new IllegalStateException( "No " + type.getName() + " named " + name );
    }

    public boolean isPluginLoaded( String pluginId ) {
        return plugins.containsKey( pluginId );
    }

    /**
     * @param pluginId the id
     * @return the description, null when unknown
     */
    public ServerPluginDescription getPluginDescription( String pluginId ) {
        return plugins.get( pluginId );
    }

    public Set<String> getLoadedPlugins() {
        synchronized( plugins ) {
            return new LinkedHashSet<>( plugins.keySet() );
        }
    }

    /**
     * @return the folder "translations" under the host's data folder
     */
    public ResourceFile getTranslationsDir() {
        return new ResourceFile( new File( dataDir, "translations" ) );
    }

    /**
     * Called by the host for each loaded plug-in.
     * @param description the plug-in
     */
    public void addPlugin( ServerPluginDescription description ) {
        plugins.put( description.getId(), description );
    }

    /**
     * Called by the host at its start.
     * @param dataDir the host's data folder
     */
    public void setDataDir( File dataDir ) {
        this.dataDir = dataDir;
    }
}
