/*
 * Registers the translations application with the plugin manager: a help page, the UI module, the
 * servlet, a translation provider, the bundled scripts, HTML headers and styles for remotegui, and
 * the client WebSocket events. Registration happens in registerExtension, while init, reset and
 * restart do nothing. The constants MSG and LOGGER are shared with the rest of the plugin, for
 * example by the backup task and the validator. The theme resource and the backup task are
 * registered only when their optional plugins are loaded.
 */
package com.inet.translations;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.http.PluginServlet;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.shared.plugins.theme.server.ThemeResource;
import com.inet.translations.backup.TranslationsBackupTask;
import com.inet.translations.server.TranslationsModule;
import com.inet.translations.server.TranslationsServlet;
import com.inet.translations.server.event.SaveTranslationEvent;
import com.inet.translations.server.event.SetClientStateEvent;
import com.inet.translations.server.event.TranslateEntriesEvent;
import com.inet.translations.server.provider.GoogleTranslationsProvider;
import com.inet.translations.server.provider.TranslationsProvider;

/**
 * ServerPlugin class for a simple plugin which register all resources and help pages.
 */
@PluginInfo( group = "applications", id = TranslationsServerPlugin.PLUGIN_ID, dependencies = "remotegui",
              optionalDependencies = "theme;maintenance", version = "20.10",
              icon = "com/inet/translations/resources/img/translations_48.png", flags="optional")
public class TranslationsServerPlugin implements ServerPlugin
{

    /**
     * The plugin id
     */
    public static final String PLUGIN_ID = "translations";

    /**
     * A prepared I18nMessages for the definition of labels
     */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.translations.resources.i18n.LanguageResources", TranslationsServerPlugin.class );

    /**
     * Logger for this plugin
     */
    public static final Logger LOGGER = LogManager.getLogger( "Translations" );

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager serverPluginManager )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp( HelpProviderContainer help )
    {
        // The help provider is an empty anonymous subclass keyed by the plugin id and restricted
        // to the configuration permission. It is passed an empty array as its second argument.
        help.add( new HelpProviderImpl( PLUGIN_ID, 9452, Permission.CONFIGURATION ) {}, new String[]{} );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager pluginManager )
    {
        // The module, the servlet and the provider are each registered as one instance under their
        // extension interface. The plugin manager then looks them up by that interface.
        pluginManager.register( IModule.class, new TranslationsModule() );
        pluginManager.register( PluginServlet.class, new TranslationsServlet() );
        pluginManager.register( TranslationsProvider.class, new GoogleTranslationsProvider() );

        // add core script files to remotegui
        CombinedFile combinedFileJavascript = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8" );
        // add all new js files here
        combinedFileJavascript.add( getClass().getResource( "resources/js/translations-controller.js" ) );
        // The controller script is added first, followed by the factory, model, filter and
        // renderer scripts. All of them go into the one combined JavaScript file in the order they
        // are added.
        combinedFileJavascript.add( getClass().getResource( "resources/js/translations-factory.js" ) );
        combinedFileJavascript.add( getClass().getResource( "resources/js/translations-model.js" ) );
        combinedFileJavascript.add( getClass().getResource( "resources/js/translations-filter.js" ) );
        combinedFileJavascript.add( getClass().getResource( "resources/js/translations-renderer.js" ) );
        // The plugin's i18n messages are attached to the same combined script, so the client code
        // can use MSG labels without a separate request.
        combinedFileJavascript.addMessages( MSG );

        // The combined script is exposed to the remotegui application under the name
        // translationsCore.js.
        pluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "translationsCore.js", combinedFileJavascript ) );

        // add core html files to remotegui
        CombinedFile combinedFileLanguageHeader = new CombinedFile( "text/html; charset=utf-8",
                                                                    getClass().getResource( "resources/translation-language-header.html" ) );
        // Each HTML header is wrapped in its own single-resource combined file and registered for
        // remotegui under its own name.
        pluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "translation-language-header.html", combinedFileLanguageHeader ) );
        CombinedFile combinedFileCloudHeader = new CombinedFile( "text/html; charset=utf-8",
                                                                 getClass().getResource( "resources/translation-running-in-the-cloud-header.html" ) );
        pluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui",
                                                                                            "translation-running-in-the-cloud-header.html",
                                                                                            combinedFileCloudHeader ) );

        // client events
        pluginManager.register( WebSocketEvent.class, new SetClientStateEvent() ); // set the current client state
        // Saving a manual translation and translating all entries of a plugin id are the WebSocket
        // handlers the client calls. Both are registered alongside the client-state event.
        pluginManager.register( WebSocketEvent.class, new SaveTranslationEvent() ); // save a manual translation
        pluginManager.register( WebSocketEvent.class, new TranslateEntriesEvent() ); // translate all entries with a specific plugin id

        //styling
        if( pluginManager.isPluginLoaded( "theme" ) )
        {
            // Theme is only an optional dependency in PluginInfo, so the LESS stylesheet is
            // registered only when that plugin is present. It uses priority 100 for remotegui.
            pluginManager.register( ThemeResource.class, new ThemeResource( 100, "remotegui", getClass().getResource( "resources/css/translation.less" ) ) );
        }
        // The plain CSS is registered regardless of whether the theme plugin is loaded. It goes
        // into defaulttheme.css with the same priority of 100 as the theme resource.
        CombinedFile combinedFile = new CombinedFile( "text/css" );
        combinedFile.add( getClass().getResource( "resources/css/translation.css" ) );
        pluginManager.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "defaulttheme.css", combinedFile ) );

        // This message is logged before the optional backup task is registered, so it does not
        // confirm that step.
        LOGGER.debug( "Translations plug-in is registered successfully." );

        if( pluginManager.isPluginLoaded( "maintenance" ) )
        {
            // Maintenance is an optional dependency, so the backup task is added only when that
            // plugin is loaded.
            pluginManager.register( BackupTask.class, new TranslationsBackupTask() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    }
}
