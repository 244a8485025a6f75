/*
 * Starts a stubhost Host in this JVM, configured through system properties, with the plug-in jar
 * named by the plugin.jar property. It also serves as the HTTP client to that host. Client opens a
 * websocket to /ws, turns each complete text message into a JSON object in events, and sends
 * events as JSON text. await scans events, takes out the first match and polls until a deadline,
 * so tests can wait for events that arrived before or after the call.
 */
package com.inet.translations;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubhost.Host;

/**
 * Starts the stand-in host with the plug-in jar in this JVM (one test class per JVM), and talks to it by HTTP and
 * websocket as the page does.
 */
public class TestHost {

    /**
     * One HttpClient serves all requests and websockets of every host and client.
     */
    public static final HttpClient HTTP = HttpClient.newHttpClient();

    public final Host host;

    public final File data;

    /**
     * @param standins the stand-in plug-ins to load
     */
    public TestHost( String standins ) throws Exception {
        // A fresh temporary data directory per host means no translations file exists at start.
        data = Files.createTempDirectory( "translations-data" ).toFile();
        System.setProperty( "host.data", data.getPath() );
        // Port 0 is passed, and the port actually used is read back with getPort in url() and
        // Client.
        System.setProperty( "host.port", "0" );
        System.setProperty( "host.standins", standins );
        System.setProperty( "host.translate.standin", "true" );
        // plugin.jar must be set for the test JVM; if it is missing, new File(null) throws
        // NullPointerException.
        host = Host.load( List.of( new File( System.getProperty( "plugin.jar" ) ) ) );
        host.serve();
    }

    public File translationsFile( String pluginId ) {
        // Same layout as TranslationFiles.getTranslationsFile:
        // data/translations/<pluginId>.translation.zip.
        return new File( data, "translations/" + pluginId + ".translation.zip" );
    }

    public String url( String path ) {
        return "http://127.0.0.1:" + host.getPort() + path;
    }

    public HttpResponse<String> get( String path ) throws Exception {
        return HTTP.send( HttpRequest.newBuilder( URI.create( url( path ) ) ).build(), HttpResponse.BodyHandlers.ofString() );
    }

    public HttpResponse<byte[]> getBytes( String path ) throws Exception {
        return HTTP.send( HttpRequest.newBuilder( URI.create( url( path ) ) ).build(), HttpResponse.BodyHandlers.ofByteArray() );
    }

    public JsonElement post( String path, String json ) throws Exception {
        HttpRequest request = HttpRequest.newBuilder( URI.create( url( path ) ) ).POST( HttpRequest.BodyPublishers.ofString( json ) ).build();
        // The response body is parsed as JSON, so a non-JSON answer throws.
        return JsonParser.parseString( HTTP.send( request, HttpResponse.BodyHandlers.ofString() ).body() );
    }

    public Client connect() throws Exception {
        return new Client( this );
    }

    /** A websocket connection as the page has one; it keeps every event it receives. */
    public static class Client implements WebSocket.Listener {

        /**
         * A CopyOnWriteArrayList lets the websocket thread add events while test threads iterate
         * and remove them.
         */
        public final List<JsonObject> events = new CopyOnWriteArrayList<>();

        /**
         * Collects the fragments of one text message until its last fragment arrives.
         */
        private final StringBuilder part = new StringBuilder();

        private final WebSocket socket;

        Client( TestHost host ) throws Exception {
            // The Accept-Language header asks for English on this connection; the connection must
            // open within 10 seconds.
            socket = HTTP.newWebSocketBuilder().header( "Accept-Language", "en" )
                         .buildAsync( URI.create( "ws://127.0.0.1:" + host.host.getPort() + "/ws" ), this ).get( 10, TimeUnit.SECONDS );
        }

        @Override
        public CompletionStage<?> onText( WebSocket webSocket, CharSequence data, boolean last ) {
            // A message is parsed only after its last fragment, and part is emptied for the next
            // message.
            part.append( data );
            if( last ) {
                events.add( JsonParser.parseString( part.toString() ).getAsJsonObject() );
                part.setLength( 0 );
            }
            // Requesting one more message is needed, or the WebSocket delivers no further
            // messages; returning null lets the passed data be released at once.
            webSocket.request( 1 );
            return null;
        }

        public void send( String event, String data ) throws Exception {
            // data is inserted as is, so it must already be valid JSON; sending waits up to 10
            // seconds.
            socket.sendText( "{\"event\":\"" + event + "\",\"data\":" + data + "}", true ).get( 10, TimeUnit.SECONDS );
        }

        public void state( String pluginId, String language, String searchTerm ) throws Exception {
            send( "translation_setclientstate", "{\"pluginId\":" + quote( pluginId ) + ",\"language\":" + quote( language ) + ",\"searchTerm\":"
                                                + quote( searchTerm ) + "}" );
        }

        private static String quote( String value ) {
            // null becomes the JSON literal null; other values are quoted without escaping.
            return value == null ? "null" : "\"" + value + "\"";
        }

        /**
         * Waits for the first event of that name, received from now on or before, whose data matches; it is taken out.
         */
        public JsonElement await( String event, Predicate<JsonElement> test ) throws InterruptedException {
            // Polls every 50 ms for up to 60 seconds. Removing the matched event means a second
            // await for the same name needs a second event. On timeout, fail throws, so the return
            // after it is never reached.
            long end = System.currentTimeMillis() + 60_000;
            while( System.currentTimeMillis() < end ) {
                for( JsonObject e : events ) {
                    if( e.get( "event" ).getAsString().equals( event ) && test.test( e.get( "data" ) ) ) {
                        events.remove( e );
                        return e.get( "data" );
                    }
                }
                Thread.sleep( 50 );
            }
            fail( "no " + event + " in " + events );
            return null;
        }

        public JsonElement await( String event ) throws InterruptedException {
            return await( event, d -> true );
        }

        public boolean received( String event ) {
            // Checks the events held right now without waiting and without removing any.
            return events.stream().anyMatch( e -> e.get( "event" ).getAsString().equals( event ) );
        }

        public void close() throws Exception {
            // Sends a normal close frame and waits up to 10 seconds for it to go out.
            socket.sendClose( WebSocket.NORMAL_CLOSURE, "" ).get( 10, TimeUnit.SECONDS );
        }
    }
}
