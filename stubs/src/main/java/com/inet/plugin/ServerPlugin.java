/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.plugin;

/** The entry class of a plug-in; the host calls init, registerHelp and registerExtension in dependency order. */
public interface ServerPlugin {

    void init( ServerPluginManager serverPluginManager );

    void registerHelp( HelpProviderContainer help );

    void registerExtension( ServerPluginManager pluginManager );

    void reset();

    void restart();
}
