/*
 * Registers the translations plug-in's server parts with the plug-in manager: help entries, a user
 * interface module, a servlet, three web socket events and static scripts, HTML headers and style
 * sheets for the remotegui application. registerHelp and registerExtension do all the work, and
 * init, reset and restart do nothing. The theme and maintenance plug-ins are optional
 * dependencies, so the registrations that need them are made only when the manager reports them as
 * loaded. The plug-in therefore still starts without them.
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
import com.inet.theme.server.ThemeResource;
import com.inet.translations.backup.TranslationsBackupTask;
import com.inet.translations.server.TranslationsModule;
import com.inet.translations.server.TranslationsServlet;
import com.inet.translations.server.event.SaveTranslationEvent;
import com.inet.translations.server.event.SetClientStateEvent;
import com.inet.translations.server.event.TranslateEntriesWithProviderEvent;

import java.net.URL;

/**
 * Server side management for the translations.
 */
@PluginInfo( id = TranslationsServerPlugin.PLUGIN_ID, //
             group = "applications", //
             dependencies = "remotegui",//
             optionalDependencies = "theme;maintenance", //
             packages = "com.inet.translations.server.provider;com.inet.translations.server.model", //
             version = "26.10.216", //
             icon = "com/inet/translations/resources/img/translations_48.png", //
             flags = "optional" //
)
public class TranslationsServerPlugin implements ServerPlugin
{

    /**
     * ID of this plug-in
     */
    public static final String PLUGIN_ID = "translations";

    /**
     * Message bundle loaded from the LanguageResources resource next to this class. The backup
     * task and the validator use it for titles and error texts, and it is also added to the
     * combined client script.
     */
    public static final I18nMessages MSG =
                                             new I18nMessages( "com.inet.translations.resources.i18n.LanguageResources", TranslationsServerPlugin.class );

    public static final Logger LOGGER = LogManager.getLogger( "Translations" );

    @SuppressWarnings({"unchecked", "rawtypes"} )
    @Override
    public void registerHelp( HelpProviderContainer hpc )
    {
        // Both help entries are guarded by the same configuration permission, so users without it
        // do not get them.
        hpc.add( new HelpProviderImpl( "translations", 9452, Permission.CONFIGURATION )
        {
        } );
        hpc.add( new HelpProviderImpl( "configuration", 9455, Permission.CONFIGURATION )
        {

        } );
    }

    @SuppressWarnings({"rawtypes", "unchecked"} )
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // The module is registered under IModule and the servlet under PluginServlet, one instance
        // each.
        spm.register( IModule.class, new TranslationsModule() );
        spm.register( PluginServlet.class, new TranslationsServlet() );

        // Starts with no URLs. The five scripts below are resolved relative to this class and,
        // together with the messages of MSG, published to remotegui under the name
        // translationsCore.js.
        CombinedFile translationsCore = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[]{} );
        translationsCore.add( TranslationsServerPlugin.class, "resources/js/translations-controller.js" );
        translationsCore.add( TranslationsServerPlugin.class, "resources/js/translations-factory.js" );
        translationsCore.add( TranslationsServerPlugin.class, "resources/js/translations-model.js" );
        translationsCore.add( TranslationsServerPlugin.class, "resources/js/translations-filter.js" );
        translationsCore.add( TranslationsServerPlugin.class, "resources/js/translations-renderer.js" );
        translationsCore.addMessages( MSG );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "translationsCore.js", //
                                                                                 translationsCore ) );

        // Each HTML header is a single file resolved relative to this class's package.
        // Class.getResource returns null if that file is not on the class path.
        CombinedFile translationsLanguageHeader = new FileCombiner.CombinedFile( "text/html; charset=utf-8",
                                                                                 new URL[]{getClass().getResource( "resources/translation-language-header.html" )} );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", //
                                                                                  "translation-language-header.html", //
                                                                                  translationsLanguageHeader ) );

        CombinedFile translationsCloudRunningHeader = new FileCombiner.CombinedFile( "text/html; charset=utf-8",
                                                                                     new URL[]{getClass()
                                                                                             .getResource( "resources/translation-running-in-the-cloud-header.html" )} );

        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", //
                                                                                  "translation-running-in-the-cloud-header.html", //
                                                                                  translationsCloudRunningHeader ) );

        // Each event is registered as its own WebSocketEvent instance.
        spm.register( WebSocketEvent.class, new SetClientStateEvent() );
        spm.register( WebSocketEvent.class, new SaveTranslationEvent() );
        spm.register( WebSocketEvent.class, new TranslateEntriesWithProviderEvent() );

        // The LESS style sheet is registered as a ThemeResource only when the optional theme
        // plug-in is loaded.
        if( spm.isPluginLoaded( "theme" ) )
        {
            spm.register( ThemeResource.class, new ThemeResource( 100, "remotegui", //
                                                                  getClass().getResource( "resources/css/translation.less" ) ) );
        }
        // The plain CSS is registered in every case and contributed to remotegui's
        // defaulttheme.css, with the same value 100 that the theme resource uses.
        CombinedFile translationCSS = new CombinedFile( "text/css", new URL[]{} );
        translationCSS.add( TranslationsServerPlugin.class, "resources/css/translation.css" );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, //
                                                                                  "defaulttheme.css", translationCSS ) );

        LOGGER.debug( "Translations plug-in is registered successfully." );

        // The backup task is offered only when the optional maintenance plug-in is loaded, because
        // BackupTask belongs to that plug-in's API.
        if( spm.isPluginLoaded( "maintenance" ) )
        {
            spm.register( BackupTask.class, new TranslationsBackupTask() );
        }

    }

    /**
     * No setup is needed here, because all registration happens in registerHelp and
     * registerExtension.
     */
    @Override
    public void init( ServerPluginManager spm )
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void restart()
    {
    }
}
