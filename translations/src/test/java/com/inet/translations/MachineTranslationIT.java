/*
 * Integration tests that drive machine translation with the google provider through client
 * connections to a TestHost, against a translation service reached through the
 * translations.google.url property. Requests are JSON texts built by request and bundle, and
 * answers are read by awaiting named messages on each client; entry picks one translation out of a
 * response. Two clients in the same language show which messages reach every client of that
 * language and which reach only the one that asked.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Machine translation with the Google provider against the stand-in translation service (Apertium). */
public class MachineTranslationIT {

    /**
     * The two maintenance bundles let one request carry several bundles.
     */
    static final String BACKUP = "stubhost.plugins.maintenance.i18n.LanguageResources";

    static final String TASK = "stubhost.plugins.maintenance.i18n.TaskResources";

    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new TestHost( "remotegui,maintenance" );
    }

    @AfterAll
    static void stop() throws Exception {
        host.host.stop();
    }

    /**
     * Builds the request JSON by concatenation; bundles is a comma-joined list of bundle()
     * results.
     */
    static String request( String provider, String language, String bundles ) {
        return "{\"provider\":\"" + provider + "\",\"pluginId\":\"maintenance\",\"language\":\"" + language + "\",\"requestedKeys\":[" + bundles + "]}";
    }

    static String bundle( String name, String... keys ) {
        // For example bundle("B", "k1", "k2") gives
        // {"bundleName":"B","translationKeys":["k1","k2"]}.
        return "{\"bundleName\":\"" + name + "\",\"translationKeys\":[\"" + String.join( "\",\"", keys ) + "\"]}";
    }

    /**
     * Looks up the key in the array of the bundle inside the response's translations object;
     * returns null when absent.
     */
    static JsonObject entry( JsonElement translations, String bundle, String key ) {
        for( JsonElement e : translations.getAsJsonObject().getAsJsonObject( "translations" ).getAsJsonArray( bundle ) ) {
            if( e.getAsJsonObject().get( "key" ).getAsString().equals( key ) ) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Waiting for the first translation response makes sure the client's state is set before a
     * test sends requests.
     */
    static TestHost.Client client( String language ) throws Exception {
        TestHost.Client client = host.connect();
        client.state( "maintenance", language, null );
        client.await( "translation_translationresponse" );
        return client;
    }

    @Test
    void providers() throws Exception {
        TestHost.Client client = host.connect();
        client.state( null, null, null );
        // The google list comes from the service's languages call, so both es and ca must be among
        // them.
        JsonArray languages = client.await( "translation_translationprovider" ).getAsJsonObject().getAsJsonObject( "provider" ).getAsJsonArray( "google" );
        assertTrue( languages.contains( new com.google.gson.JsonPrimitive( "es" ) ) && languages.contains( new com.google.gson.JsonPrimitive( "ca" ) ),
                    languages.toString() );
    }

    @Test
    void translateEntries() throws Exception {
        TestHost.Client translating = client( "es" );
        // A second client in the same language watches what is sent to others.
        TestHost.Client other = client( "es" );
        translating.send( "translations_translateentrieswithprovider",
                          request( "google", "es", bundle( BACKUP, "maintenance.backup.progress", "maintenance.restore.refused" ) + ","
                                                   + bundle( TASK, "maintenance.task.files" ) ) );
        // Both clients get started, response and finished, so these go to every client of the
        // language.
        for( TestHost.Client client : new TestHost.Client[] { translating, other } ) {
            client.await( "translations_translationstarted" );
            JsonElement translations = client.await( "translation_translationresponse" );
            // The placeholders {0} and {1} survive the machine translation.
            assertEquals( "Copia de seguridad {0}: {1}%", entry( translations, BACKUP, "maintenance.backup.progress" ).get( "customTranslation" ).getAsString() );
            assertTrue( entry( translations, BACKUP, "maintenance.restore.refused" ).get( "customTranslation" ).getAsString().contains( "{1}" ) );
            // The third key's machine text fails validation, so no custom translation is stored,
            // yet the finished message still names the key.
            assertEquals( null, entry( translations, TASK, "maintenance.task.files" ).get( "customTranslation" ), "breaks the rules, not stored" );
            String finished = client.await( "translations_translationfinished" ).toString();
            assertTrue( finished.contains( "maintenance.task.files" ), finished );
        }
        // Validation messages go only to the requesting client.
        String messages = translating.await( "translations_translationvalidationmessages" ).toString();
        assertTrue( messages.contains( "maintenance.task.files" ) && messages.contains( "número" ), messages );
        assertTrue( !other.received( "translations_translationvalidationmessages" ) );

        // A request for a single key is answered with a single-entry update instead of a full
        // response, again to both clients.
        translating.send( "translations_translateentrieswithprovider", request( "google", "es", bundle( BACKUP, "maintenance.restore.progress" ) ) );
        for( TestHost.Client client : new TestHost.Client[] { translating, other } ) {
            JsonObject update = client.await( "translation_singletranslationupdate" ).getAsJsonObject();
            assertEquals( "Restaura {0}: {1}%", update.get( "customTranslation" ).getAsString() );
        }
    }

    @Test
    void unknownProvider() throws Exception {
        TestHost.Client client = client( "ca" );
        client.send( "translations_translateentrieswithprovider", request( "nope", "ca", bundle( BACKUP, "maintenance.backup.progress" ) ) );
        // An unknown provider name yields an error message to the requesting client.
        assertEquals( "The translation provider is unknown.", client.await( "error" ).getAsString() );
    }

    @Test
    void serviceUnreachable() throws Exception {
        TestHost.Client client = client( "ca" );
        String url = System.getProperty( "translations.google.url" );
        // Port 1 on the loopback address refuses connections; open reads the property on each
        // call, so the change applies at once, and finally puts the old URL back for the other
        // tests.
        System.setProperty( "translations.google.url", "http://127.0.0.1:1/language/translate/v2" );
        try {
            client.send( "translations_translateentrieswithprovider", request( "google", "ca", bundle( BACKUP, "maintenance.backup.detail" ) ) );
            assertTrue( client.await( "error" ).getAsString().contains( "Connection refused" ) );
            // The finished message is still sent after the failure.
            client.await( "translations_translationfinished" );
        } finally {
            System.setProperty( "translations.google.url", url );
        }
        // Asking for the state again shows that the failed request stored no custom translation.
        client.state( "maintenance", "ca", null );
        assertEquals( null, entry( client.await( "translation_translationresponse" ), BACKUP, "maintenance.backup.detail" ).get( "customTranslation" ) );
    }
}
