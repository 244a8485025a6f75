/*
 * Stand-in for Google's translation service (Cloud Translation v2 REST API, the two calls the translations plug-in
 * makes) on 127.0.0.1. The translations are Apertium's (Debian packages apertium, apertium-eng-spa, apertium-eng-cat).
 */
package stubhost;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class TranslateStandIn {

    private static final String PATH = "/language/translate/v2";

    private final HttpServer server;

    TranslateStandIn() throws IOException {
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( PATH, this::handle );
        server.start();
    }

    String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    void stop() {
        server.stop( 0 );
    }

    private void handle( HttpExchange exchange ) throws IOException {
        Object answer;
        int status = 200;
        try {
            if( exchange.getRequestURI().getPath().equals( PATH + "/languages" ) ) {
                List<Map<String, String>> languages = new ArrayList<>();
                for( String line : apertium( "", "-l" ).split( "\n" ) ) {
                    line = line.trim();
                    if( line.matches( "eng-[a-z]{3}" ) ) {
                        languages.add( Map.of( "language", isoLanguage( line.substring( 4 ) ) ) );
                    }
                }
                answer = Map.of( "data", Map.of( "languages", languages ) );
            } else {
                List<String> texts = new ArrayList<>();
                String source = null;
                String target = null;
                String form = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
                for( String field : form.split( "&" ) ) {
                    int eq = field.indexOf( '=' );
                    String name = field.substring( 0, eq );
                    String value = URLDecoder.decode( field.substring( eq + 1 ), StandardCharsets.UTF_8 );
                    switch( name ) {
                        case "q": texts.add( value ); break;
                        case "source": source = value; break;
                        case "target": target = value; break;
                        default:
                    }
                }
                if( !"en".equals( source ) || target == null ) {
                    throw new IllegalArgumentException( "Only English sources and a target are supported" );
                }
                String pair = "eng-" + new Locale( target ).getISO3Language();
                List<Map<String, String>> translations = new ArrayList<>();
                for( String text : texts ) {
                    translations.add( Map.of( "translatedText", apertium( text, "-u", pair ).trim() ) );
                }
                answer = Map.of( "data", Map.of( "translations", translations ) );
            }
        } catch( Exception ex ) {
            status = 400;
            answer = Map.of( "error", Map.of( "code", 400, "message", String.valueOf( ex.getMessage() ) ) );
        }
        byte[] body = new Gson().toJson( answer ).getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders().set( "Content-Type", "application/json; charset=utf-8" );
        exchange.sendResponseHeaders( status, body.length );
        try( OutputStream out = exchange.getResponseBody() ) {
            out.write( body );
        }
    }

    private static String isoLanguage( String iso3 ) {
        for( String language : Locale.getISOLanguages() ) {
            if( new Locale( language ).getISO3Language().equals( iso3 ) ) {
                return language;
            }
        }
        return iso3;
    }

    private static String apertium( String input, String... args ) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>( List.of( "apertium" ) );
        command.addAll( List.of( args ) );
        Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
        try( OutputStream in = process.getOutputStream() ) {
            in.write( input.getBytes( StandardCharsets.UTF_8 ) );
        }
        String output;
        try( InputStream out = process.getInputStream() ) {
            output = new String( out.readAllBytes(), StandardCharsets.UTF_8 );
        }
        if( !process.waitFor( 60, TimeUnit.SECONDS ) || process.exitValue() != 0 ) {
            throw new IOException( "apertium failed: " + output );
        }
        return output;
    }
}
