/*
 * Starts one host with remotegui, maintenance and theme and checks what the translations plug-in
 * registers with ServerPluginManager. It also checks the module list, the module page, the script
 * and stylesheets served over HTTP, and the websocket responses to a client state. Plug-in icons
 * are fetched and compared with resource files. Classes of the plug-in are loaded by name through
 * its own class loader, both for the provider type and for reading the live session map of
 * TranslationSessionRegistry by reflection.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.inet.file.CombinedFileDescription;
import com.inet.http.PluginServlet;
import com.inet.http.websocket.WebSocketEvent;
import com.inet.maintenance.api.backup.BackupTask;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.shared.plugins.theme.server.ThemeResource;

import java.io.InputStream;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in started by the stand-in host with all stand-in plug-ins, and its page served. */
public class StartIT {

    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Shared by all tests and stopped once in stop().
        host = new TestHost( "remotegui,maintenance,theme" );
    }

    @AfterAll
    static void stop() throws Exception {
        host.host.stop();
    }

    @Test
    void registrations() throws Exception {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        IModule module = manager.getSingleInstance( IModule.class );
        assertEquals( "/translations", module.getPath() );
        assertEquals( Permission.CONFIGURATION, module.getRequiredPermission() );
        // Each listed icon size must resolve to a URL that opens and yields bytes.
        for( int size : new int[] { 32, 48, 128, 256, 512 } ) {
            try( InputStream in = module.getBigIconUrl( size ).openStream() ) {
                assertTrue( in.readAllBytes().length > 0 );
            }
        }
        assertEquals( "/translations", manager.getSingleInstance( PluginServlet.class ).getPath() );
        assertEquals( "google", manager.getSingleInstance( loadProviderType() ).getExtensionName() );
        // The expected lists are compared as strings, so both their members and their order are
        // checked.
        assertEquals( "[translation_setclientstate, translations_savetranslation, translations_translateentrieswithprovider]",
                      manager.get( WebSocketEvent.class ).stream().map( WebSocketEvent::getEventName ).collect( Collectors.toList() ).toString() );
        assertEquals( "[translationsCore.js, translation-language-header.html, translation-running-in-the-cloud-header.html, defaulttheme.css]",
                      manager.get( CombinedFileDescription.class ).stream().map( CombinedFileDescription::getName ).collect( Collectors.toList() ).toString() );
        assertEquals( 9452, host.host.getHelpTopics().get( 0 ).getTopic() );
        assertEquals( "translations", manager.getSingleInstance( BackupTask.class ).getKey() );
        // The plug-in adds a theme resource for translation.less because the theme plug-in is
        // loaded, unlike in PlainHostIT.
        assertTrue( manager.get( ThemeResource.class ).stream().anyMatch( t -> t.getFile().getPath().endsWith( "translation.less" ) ) );
    }

    @SuppressWarnings( "unchecked" )
    static Class<com.inet.plugin.NamedExtension> loadProviderType() throws Exception {
        // The provider class is loaded through the translations plug-in's class loader. The
        // unchecked cast lets getSingleInstance return it typed as a NamedExtension.
        ClassLoader loader = ServerPluginManager.getInstance().getPluginDescription( "translations" ).getClassLoader();
        return (Class<com.inet.plugin.NamedExtension>)loader.loadClass( "com.inet.translations.server.provider.TranslationsProvider" );
    }

    @Test
    void moduleList() throws Exception {
        String page = host.get( "/" ).body();
        // The module list links to the module's path and shows its description.
        assertTrue( page.contains( "<a href=\"/translations\">" ), page );
        assertTrue( page.contains( "Edit the translations of all plug-ins" ), page );
        assertEquals( 200, host.get( "/host/moduleicon?path=/translations" ).statusCode() );
    }

    @Test
    void modulePage() throws Exception {
        String page = host.get( "/translations" ).body();
        assertTrue( page.contains( "ng-controller=\"TranslationsController as vm\"" ), page );
        assertTrue( page.contains( "/remotegui/translationsCore.js" ), page );
        // The theme stylesheet link is present because the theme plug-in is loaded here.
        assertTrue( page.contains( "/remotegui/theme.css" ), page );
        String script = host.get( "/remotegui/translationsCore.js" ).body();
        assertTrue( script.contains( "controller('TranslationsController'" ) );
        assertTrue( script.contains( "directive('trProgress'" ) );
        assertTrue( script.contains( "\"translations.moduleName\":\"Translations\"" ) );
        assertTrue( host.get( "/remotegui/defaulttheme.css" ).body().contains( ".translations .columns" ) );
        assertTrue( host.get( "/remotegui/theme.css" ).body().contains( "Theme of the web application" ) );
        assertTrue( host.get( "/host/angular.min.js" ).body().contains( "AngularJS v1.8" ) );
    }

    @Test
    void clientState() throws Exception {
        TestHost.Client client = host.connect();
        // With no plug-in or language chosen, the client gets init options, the provider, the
        // plug-in list and the language groups, but no translation response.
        client.state( "translations", null, null );
        JsonObject init = client.await( "translations_initoptions" ).getAsJsonObject();
        assertFalse( init.get( "globalReadonlyMode" ).getAsBoolean() );
        client.await( "translation_translationprovider" );
        JsonObject plugins = client.await( "translation_pluginlistresponse" ).getAsJsonObject();
        assertEquals( "Applications", plugins.getAsJsonArray( "pluginGroups" ).get( 0 ).getAsJsonObject().get( "displayName" ).getAsString() );
        JsonObject translations = plugins.getAsJsonObject( "pluginList" ).getAsJsonArray( "applications" ).get( 0 ).getAsJsonObject();
        assertEquals( "translations", translations.get( "key" ).getAsString() );
        assertEquals( -1, translations.get( "progress" ).getAsInt() );
        JsonObject languages = client.await( "translation_groupedinformationresponse" ).getAsJsonObject();
        assertEquals( "en", languages.getAsJsonArray( "translated" ).get( 0 ).getAsJsonObject().get( "key" ).getAsString() );
        // Beyond the translated languages, more than a hundred others are offered to add.
        assertTrue( languages.getAsJsonArray( "additionalLanguages" ).size() > 100 );
        // The half-second pause gives a wrongly sent translation response time to arrive before
        // its absence is checked.
        Thread.sleep( 500 );
        assertFalse( client.received( "translation_translationresponse" ), "no language chosen" );

        client.state( "remotegui", "de", null );
        JsonObject list = client.await( "translation_pluginlistresponse" ).getAsJsonObject();
        Map<String, Integer> progress = list.getAsJsonObject( "pluginList" ).getAsJsonArray( "system" ).asList().stream().map( JsonElement::getAsJsonObject )
                                            .collect( Collectors.toMap( p -> p.get( "key" ).getAsString(), p -> p.get( "progress" ).getAsInt() ) );
        // Collects the progress of each plug-in in the system group by key.
        assertEquals( Map.of( "remotegui", 66, "maintenance", 0, "theme", 0 ), progress );
        JsonObject response = client.await( "translation_translationresponse" ).getAsJsonObject();
        // Entry 1 of the remotegui bundle is remotegui.help. It carries the English root text and
        // the shipped German default text.
        JsonObject entry = response.getAsJsonObject( "translations" ).getAsJsonArray( "stubhost.plugins.remotegui.i18n.LanguageResources" ).get( 1 )
                                   .getAsJsonObject();
        assertEquals( "remotegui.help", entry.get( "key" ).getAsString() );
        assertEquals( "Help topics", entry.get( "rootTranslation" ).getAsString() );
        assertEquals( "Hilfethemen", entry.get( "defaultTranslation" ).getAsString() );
        // bundleNames maps each bundle to the short display name shown for it.
        assertEquals( "Remotegui", response.getAsJsonObject( "bundleNames" ).get( "stubhost.plugins.remotegui.i18n.LanguageResources" ).getAsString() );
        client.close();
    }

    @Test
    void pluginIcon() throws Exception {
        byte[] own = host.getBytes( "/translations/translations_pluginicon?pluginId=translations" ).body();
        byte[] remotegui = host.getBytes( "/translations/translations_pluginicon?pluginId=remotegui" ).body();
        assertArrayEquals( own, getClass().getResourceAsStream( "/com/inet/translations/resources/img/translations_48.png" ).readAllBytes() );
        // theme gets the same bytes as remotegui, the icon of its dependency, while maintenance
        // gets the standard plug-in icon below.
        assertArrayEquals( remotegui, host.getBytes( "/translations/translations_pluginicon?pluginId=theme" ).body(), "icon of the dependency" );
        byte[] standard = host.getBytes( "/translations/translations_pluginicon?pluginId=maintenance" ).body();
        assertArrayEquals( standard, getClass().getResourceAsStream( "/com/inet/config/structure/core/plugin_48.png" ).readAllBytes() );
        assertFalse( java.util.Arrays.equals( remotegui, standard ) );
    }

    @Test
    void closedConnectionIsForgotten() throws Exception {
        TestHost.Client client = host.connect();
        client.state( null, null, null );
        client.await( "translation_groupedinformationresponse" );
        // The map itself is read once and then watched, so its size reflects sessions added or
        // removed afterwards.
        Map<?, ?> sessions = sessions();
        int before = sessions.size();
        client.close();
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 50 ms for up to 10 seconds until the closed connection's session is gone.
        while( sessions.size() == before && System.currentTimeMillis() < end ) {
            Thread.sleep( 50 );
        }
        assertEquals( before - 1, sessions.size() );
    }

    /** The session map of the plug-in's TranslationSessionRegistry. */
    static Map<?, ?> sessions() throws Exception {
        // The registry class belongs to the plug-in, so it is loaded through the plug-in's class
        // loader. Its private sessions field is read from the instance returned by getInstance.
        ClassLoader loader = ServerPluginManager.getInstance().getPluginDescription( "translations" ).getClassLoader();
        Class<?> registry = loader.loadClass( "com.inet.translations.server.TranslationSessionRegistry" );
        java.lang.reflect.Field field = registry.getDeclaredField( "sessions" );
        field.setAccessible( true );
        Map<?, ?> sessions = (Map<?, ?>)field.get( registry.getMethod( "getInstance" ).invoke( null ) );
        assertNotNull( sessions );
        return sessions;
    }
}
