/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/** A loaded plug-in, built from its @PluginInfo. */
public class ServerPluginDescription {

    private static final Properties NAMES = new Properties();
    static {
        try( InputStream in = ServerPluginDescription.class.getResourceAsStream( "/stubhost/plugins.properties" ) ) {
            NAMES.load( in );
        } catch( IOException ex ) {
            throw new UncheckedIOException( ex );
        }
    }

    private final ServerPlugin serverPlugin;

    private final ClassLoader classLoader;

    private final PluginInfo info;

    /**
     * @param serverPlugin the plug-in's entry class instance, carrying @PluginInfo
     * @param classLoader the plug-in's class loader
     */
    public ServerPluginDescription( ServerPlugin serverPlugin, ClassLoader classLoader ) {
        this.serverPlugin = serverPlugin;
        this.classLoader = classLoader;
        this.info = serverPlugin.getClass().getAnnotation( PluginInfo.class );
    }

    public String getId() {
        return info.id();
    }

    public ServerPlugin getServerPlugin() {
        return serverPlugin;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public String getGroup() {
        return info.group();
    }

    public List<String> getDependencyIds() {
        return split( info.dependencies() );
    }

    public List<String> getOptionalDependencyIds() {
        return split( info.optionalDependencies() );
    }

    private static List<String> split( String ids ) {
        List<String> result = new ArrayList<>();
        for( String id : ids.split( ";" ) ) {
            if( !id.trim().isEmpty() ) {
                result.add( id.trim() );
            }
        }
        return result;
    }

    /**
     * @return the plug-in's icon, null when it has none
     */
    public URL getIcon() {
        return info.icon().isEmpty() ? null : classLoader.getResource( info.icon() );
    }

    /**
     * @param key "id", "description" or "group"
     * @param locale the locale (the stand-in has English names only)
     * @return the name from the stand-in's plugins.properties, else the raw value
     */
    public String getDisplayName( String key, Locale locale ) {
        String raw = "group".equals( key ) ? getGroup() : getId();
        String name = NAMES.getProperty( "group".equals( key ) ? "group." + raw : getId() + "." + key );
        return name == null ? raw : name;
    }
}
