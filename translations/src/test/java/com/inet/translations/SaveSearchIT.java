/*
 * Runs websocket and HTTP tests against one host with remotegui and maintenance, started once
 * before all tests. Clients set what they view with translation_setclientstate and send
 * translations_savetranslation requests built by save(). saved() reads an entry back from a
 * plug-in's translations zip, and moduleListTitle() reads the heading of the module list page in
 * one language. Writing to disk is observed through translation_unsavedtranslations events, so
 * awaitWritten must run before files or served pages are checked after a save.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving translations to the translations file, validation, and the label search. */
public class SaveSearchIT {

    /**
     * Bundle name used as the key of the translations map in save requests and in translation
     * responses.
     */
    static final String REMOTEGUI = "stubhost.plugins.remotegui.i18n.LanguageResources";

    static final String MAINTENANCE = "stubhost.plugins.maintenance.i18n.LanguageResources";

    /**
     * Shared by all tests of this class and stopped once in stop().
     */
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new TestHost( "remotegui,maintenance" );
        // a translations file made by hand, with a key that no longer exists in English
        File file = host.translationsFile( "maintenance" );
        // The translations directory does not exist yet in the fresh data directory, so it is
        // created before the zip is written.
        file.getParentFile().mkdirs();
        try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( file ) ) ) {
            zip.putNextEntry( new ZipEntry( "stubhost/plugins/maintenance/i18n/LanguageResources_de.properties" ) );
            // Written in ISO-8859-1 because Properties.load(InputStream) reads that encoding;
            // maintenance.gone is the key that missingEnglishKeysAreCleared expects to be removed.
            zip.write( "maintenance.backup.progress=Sicherung {0}: {1}%\nmaintenance.gone=Weg\n".getBytes( StandardCharsets.ISO_8859_1 ) );
        }
        host.connect().state( null, null, null );
    }

    @AfterAll
    static void stop() throws Exception {
        host.host.stop();
    }

    /**
     * keyValues alternates key and custom text, so its length must be even, or keyValues[i + 1]
     * throws. For example, save("remotegui", "de", REMOTEGUI, "a", "b") gives
     * {"pluginId":"remotegui","language":"de","translations":{REMOTEGUI:[{"key":"a","customTranslation":"b"}]}}.
     * Values are inserted unescaped, so callers pass JSON-escaped text, such as "\\n" for a
     * newline.
     */
    static String save( String pluginId, String language, String bundle, String... keyValues ) {
        StringBuilder updates = new StringBuilder();
        for( int i = 0; i < keyValues.length; i += 2 ) {
            updates.append( i > 0 ? "," : "" ).append( "{\"key\":\"" ).append( keyValues[i] ).append( "\",\"customTranslation\":\"" ).append( keyValues[i + 1] )
                   .append( "\"}" );
        }
        return "{\"pluginId\":\"" + pluginId + "\",\"language\":\"" + language + "\",\"translations\":{\"" + bundle + "\":[" + updates + "]}}";
    }

    /**
     * Returns empty Properties when the zip or the entry is absent, so callers can test keys
     * without a null check.
     */
    static Properties saved( String pluginId, String path ) throws Exception {
        Properties properties = new Properties();
        File file = host.translationsFile( pluginId );
        if( file.isFile() ) {
            try( ZipFile zip = new ZipFile( file ) ) {
                ZipEntry entry = zip.getEntry( path );
                if( entry != null ) {
                    properties.load( zip.getInputStream( entry ) );
                }
            }
        }
        return properties;
    }

    static String moduleListTitle( String language ) throws Exception {
        // The Accept-Language header picks the language of the page, so the heading shows the
        // German or French title once it is saved.
        HttpRequest request = HttpRequest.newBuilder( URI.create( host.url( "/" ) ) ).header( "Accept-Language", language ).build();
        String page = TestHost.HTTP.send( request, HttpResponse.BodyHandlers.ofString() ).body();
        // Takes the text between the first <h1> and the first </h1>.
        return page.substring( page.indexOf( "<h1>" ) + 4, page.indexOf( "</h1>" ) );
    }

    /**
     * The first wait sees the unsaved count above zero, and the second sees it back at zero.
     * Because await takes each matched event out, the pair needs two distinct events, and events
     * that arrived before the call still count.
     */
    static void awaitWritten( TestHost.Client client ) throws InterruptedException {
        client.await( "translation_unsavedtranslations", d -> d.getAsJsonObject().get( "count" ).getAsInt() > 0 );
        client.await( "translation_unsavedtranslations", d -> d.getAsJsonObject().get( "count" ).getAsInt() == 0 );
    }

    @Test
    void saveTakesEffect() throws Exception {
        TestHost.Client saving = host.connect();
        saving.state( "remotegui", "de", null );
        TestHost.Client other = host.connect();
        other.state( "remotegui", "de", null );
        TestHost.Client elsewhere = host.connect();
        // This client views the translations plug-in itself, not remotegui, so it must not get
        // single updates for remotegui.
        elsewhere.state( "translations", null, null );
        for( TestHost.Client client : new TestHost.Client[] { saving, other, elsewhere } ) {
            client.await( "translation_groupedinformationresponse" );
            // Clearing the startup events means the later awaits and received() only see what the
            // saves cause.
            client.events.clear();
        }
        saving.send( "translations_savetranslation", save( "remotegui", "de", REMOTEGUI, "remotegui.title", "Modulliste" ) );
        // A French save alongside the German one; await returns the earliest match, so the checks
        // below expect the German update to come first to the clients viewing German.
        saving.send( "translations_savetranslation", save( "remotegui", "fr", REMOTEGUI, "remotegui.title", "Liste des modules" ) );
        for( TestHost.Client client : new TestHost.Client[] { saving, other } ) {
            JsonObject update = client.await( "translation_singletranslationupdate" ).getAsJsonObject();
            assertEquals( "remotegui.title", update.get( "key" ).getAsString() );
            assertEquals( "Modulliste", update.get( "customTranslation" ).getAsString() );
        }
        elsewhere.await( "translation_pluginlistresponse" );
        assertFalse( elsewhere.received( "translation_singletranslationupdate" ) );
        // Right after the save, the served page still shows the old German title because nothing
        // has been written yet.
        assertEquals( "Module", moduleListTitle( "de" ), "not written yet" );

        awaitWritten( saving );
        assertEquals( "Modulliste", saved( "remotegui", "stubhost/plugins/remotegui/i18n/LanguageResources_de.properties" ).get( "remotegui.title" ) );
        assertEquals( "Modulliste", moduleListTitle( "de" ) );
        assertEquals( "Liste des modules", moduleListTitle( "fr" ) );
        saving.state( "remotegui", "fr", null );
        // Earlier grouped responses without French may still be queued, so the predicate skips
        // them until one lists fr as translated.
        JsonElement french = saving.await( "translation_groupedinformationresponse",
                                           d -> d.getAsJsonObject().getAsJsonArray( "translated" ).toString().contains( "\"key\":\"fr\"" ) );
        assertTrue( french.toString().contains( "{\"progress\":34,\"key\":\"fr\",\"displayName\":\"French\"}" ) );

        // An empty custom text removes the entry. With both languages emptied, the whole
        // translations file is deleted, as the next check expects.
        saving.send( "translations_savetranslation", save( "remotegui", "de", REMOTEGUI, "remotegui.title", "" ) );
        saving.send( "translations_savetranslation", save( "remotegui", "fr", REMOTEGUI, "remotegui.title", "" ) );
        awaitWritten( saving );
        assertFalse( host.translationsFile( "remotegui" ).exists() );
        assertEquals( "Module", moduleListTitle( "de" ) );
    }

    @Test
    void invalidTranslationsAreNotStored() throws Exception {
        TestHost.Client saving = host.connect();
        saving.state( "maintenance", "fr", null );
        TestHost.Client other = host.connect();
        other.state( "maintenance", "fr", null );
        saving.await( "translation_translationresponse" );
        other.await( "translation_translationresponse" );
        // Each of the four keys breaks one rule: a newline the English text lacks, an extra
        // parameter, parameter index 2 where the English text uses at most 1, and a key with no
        // English text.
        saving.send( "translations_savetranslation", save( "maintenance", "fr", MAINTENANCE, "maintenance.backup.progress", "Sauvegarde {0}\\n{1}%",
                                                           "maintenance.backup.detail", "Sauvegarde {0} {1} {2}", "maintenance.restore.progress",
                                                           "Restauration {0}: {2}%", "maintenance.none", "Rien" ) );
        String messages = saving.await( "translations_translationvalidationmessages" ).toString();
        assertTrue( messages.contains( "The English text has 1 lines, the translation has 2." ), messages );
        assertTrue( messages.contains( "The English text has 2 parameters, the translation has 3." ), messages );
        assertTrue( messages.contains( "The translation uses the parameter index 2, the English text at most 1." ), messages );
        assertTrue( messages.contains( "The key maintenance.none has no English text." ), messages );
        // several keys in one request refresh the whole plug-in language
        String refreshed = other.await( "translation_translationresponse" ).toString();
        assertFalse( refreshed.contains( "Sauvegarde" ), refreshed );
        // Validation messages go only to the sending client.
        assertFalse( other.received( "translations_translationvalidationmessages" ) );
    }

    @Test
    void missingEnglishKeysAreCleared() throws Exception {
        String path = "stubhost/plugins/maintenance/i18n/LanguageResources_de.properties";
        // The stale key may be removed after the test begins, so the file is polled every 200 ms
        // for up to 60 seconds before the final check.
        long end = System.currentTimeMillis() + 60_000;
        while( saved( "maintenance", path ).containsKey( "maintenance.gone" ) && System.currentTimeMillis() < end ) {
            Thread.sleep( 200 );
        }
        Properties properties = saved( "maintenance", path );
        assertFalse( properties.containsKey( "maintenance.gone" ) );
        // The valid German entry from the same hand-made file is kept.
        assertEquals( "Sicherung {0}: {1}%", properties.get( "maintenance.backup.progress" ) );
    }

    @Test
    void search() throws Exception {
        TestHost.Client client = host.connect();
        // The search term matches only remotegui.help through its German text, so the plug-in list
        // shrinks to the system group with one plug-in.
        client.state( "remotegui", "de", "hilfethe" );
        JsonObject plugins = client.await( "translation_pluginlistresponse" ).getAsJsonObject();
        // keySet().toString() prints [system]; the replacements add quotes so it can be compared
        // as JSON text, which works only for a single key.
        assertEquals( "[\"system\"]", plugins.getAsJsonObject( "pluginList" ).keySet().toString().replace( "[", "[\"" ).replace( "]", "\"]" ) );
        assertEquals( 1, plugins.getAsJsonObject( "pluginList" ).getAsJsonArray( "system" ).size() );
        JsonObject translations = client.await( "translation_translationresponse" ).getAsJsonObject().getAsJsonObject( "translations" );
        assertEquals( 1, translations.getAsJsonArray( REMOTEGUI ).size() );
        assertEquals( "remotegui.help", translations.getAsJsonArray( REMOTEGUI ).get( 0 ).getAsJsonObject().get( "key" ).getAsString() );

        client.send( "translations_savetranslation", save( "remotegui", "de", REMOTEGUI, "remotegui.empty", "Zauberwort" ) );
        // with a search, the saving page gets the whole result again
        client.await( "translation_translationresponse" );
        // The plugin: token limits the search to one plug-in; with plugin:maintenance, the saved
        // word is found nowhere, so the map is empty.
        client.state( "remotegui", "de", "zauberwort plugin:remotegui" );
        translations = client.await( "translation_translationresponse" ).getAsJsonObject().getAsJsonObject( "translations" );
        assertEquals( "remotegui.empty", translations.getAsJsonArray( REMOTEGUI ).get( 0 ).getAsJsonObject().get( "key" ).getAsString() );
        client.state( "remotegui", "de", "zauberwort plugin:maintenance" );
        assertEquals( "{}", client.await( "translation_translationresponse" ).getAsJsonObject().getAsJsonObject( "translations" ).toString() );
    }

    @Test
    void searchGroups() throws Exception {
        // The search term is matched against plug-in and language labels; for example, web finds
        // Web Application as plugin:remotegui and germ finds German as language:de.
        String plugins = host.post( "/translations/translations_searchgroups", "{\"searchTerm\":\"web\"}" ).toString();
        assertEquals( "{\"entries\":[{\"key\":\"plugin:remotegui\",\"label\":\"Web Application\"}]}", plugins );
        String languages = host.post( "/translations/translations_searchgroups", "{\"searchTerm\":\"germ\"}" ).toString();
        assertEquals( "{\"entries\":[{\"key\":\"language:de\",\"label\":\"German\"}]}", languages );
    }
}
