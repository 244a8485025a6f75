/*
 * Machine-translates entries through the Google Cloud Translation v2 REST API and lists the
 * service's target languages. loadTranslations gathers the English root texts of the entries into
 * one form-encoded POST, readAll checks the HTTP status and pulls every string value of one JSON
 * field out of the answer with a regular expression, and unescape turns the JSON escapes back into
 * characters. The answers are matched to the entries by position, so their order is what links
 * them. Every request reads the base URL and key from system properties anew in open, so a changed
 * property takes effect on the next call.
 */
package com.inet.translations.server.provider;

import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.model.internal.TranslationsEntry;
import com.inet.translations.server.resource.TranslationEntryRef;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Machine translation with the Google Cloud Translation v2 REST API. The base URL comes from the setting
 * translations.google.url and the API key from translations.google.key (system properties).
 */
public class GoogleTranslationsProvider implements TranslationsProvider
{
    /**
     * Used only when the system property translations.google.url is not set; open appends a path
     * such as "/languages" to it.
     */
    private static final String DEFAULT_URL = "https://translation.googleapis.com/language/translate/v2";

    /**
     * Captures the value of each "translatedText" field: the group takes any character but a quote
     * or backslash, or a backslash with the character after it, so an escaped quote stays inside
     * the value and unescape resolves it later.
     */
    private static final Pattern TRANSLATED_TEXT = Pattern.compile( "\"translatedText\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"" );

    /**
     * Same string-value shape for the "language" fields that the languages call lists.
     */
    private static final Pattern LANGUAGE = Pattern.compile( "\"language\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"" );

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExtensionName()
    {
        return "google";
    }

    /**
     * Sends the English text of every entry that has one and sets the entry's custom translation from the answer.
     */
    @Override
    public void loadTranslations( String source, String target, Map<TranslationEntryRef, TranslationsEntry> entries ) throws IOException
    {
        // Holds the entries in the same order as their q parameters, which lets the i-th
        // translation in the answer be given to the i-th entry below.
        List<TranslationsEntry> toTranslate = new ArrayList<>();
        StringBuilder form = new StringBuilder( "source=" ).append( encode( source ) ).append( "&target=" ).append( encode( target ) ).append( "&format=text" );
        for( TranslationsEntry entry : entries.values() )
        {
            // Entries without an English text add no q parameter and keep their current
            // translation.
            if( entry.getRootTranslation() != null )
            {
                toTranslate.add( entry );
                form.append( "&q=" ).append( encode( entry.getRootTranslation() ) );
            }
        }
        // With nothing to translate no request is made and no entry changes.
        if( toTranslate.isEmpty() )
        {
            return;
        }
        // An empty path posts to the base URL itself; the key travels in the query string, the
        // texts in the body.
        HttpURLConnection connection = open( "" );
        connection.setRequestMethod( "POST" );
        connection.setDoOutput( true );
        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=utf-8" );
        // Closing the stream finishes the body before readAll asks for the response code.
        try( OutputStream out = connection.getOutputStream() )
        {
            out.write( form.toString().getBytes( StandardCharsets.UTF_8 ) );
        }
        List<String> translated = readAll( TRANSLATED_TEXT, connection );
        // A count mismatch would shift the positional mapping, so the whole batch is refused
        // before any entry is set.
        if( translated.size() != toTranslate.size() )
        {
            throw new IOException( "Expected " + toTranslate.size() + " translations, received " + translated.size() );
        }
        for( int i = 0; i < translated.size(); i++ )
        {
            toTranslate.get( i ).setCustomTranslation( translated.get( i ) );
        }
    }

    /**
     * @return the target languages that the service lists, empty if the call fails
     */
    @Override
    public List<String> getBundleNames()
    {
        try
        {
            // Each "language" value in the answer, for example "es", becomes one name in the list.
            return readAll( LANGUAGE, open( "/languages" ) );
        }
        catch( IOException ex )
        {
            TranslationsServerPlugin.LOGGER.error( ex );
            return new ArrayList<>();
        }
    }

    private static HttpURLConnection open( String path ) throws IOException
    {
        String base = System.getProperty( "translations.google.url", DEFAULT_URL );
        String key = System.getProperty( "translations.google.key", "" );
        // The key is URL-encoded so that reserved characters in it cannot break the query string.
        return (HttpURLConnection)new URL( base + path + "?key=" + encode( key ) ).openConnection();
    }

    private static String encode( String value )
    {
        // Form encoding, spaces become '+', which suits both the query string and the form body.
        return URLEncoder.encode( value, StandardCharsets.UTF_8 );
    }

    /**
     * Reads the answer and returns the string values that the pattern finds, in order.
     */
    private static List<String> readAll( Pattern pattern, HttpURLConnection connection ) throws IOException
    {
        // Any status other than 200 throws before the body is read, so callers never parse an
        // error answer.
        int status = connection.getResponseCode();
        if( status != HttpURLConnection.HTTP_OK )
        {
            throw new IOException( "Translation service answered " + status + " " + connection.getResponseMessage() );
        }
        String json;
        try( InputStream in = connection.getInputStream() )
        {
            json = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        List<String> result = new ArrayList<>();
        Matcher matcher = pattern.matcher( json );
        // find scans from left to right, so the values come back in the order of the answer.
        while( matcher.find() )
        {
            result.add( unescape( matcher.group( 1 ) ) );
        }
        return result;
    }

    /**
     * Resolves the escapes of a JSON string.
     */
    private static String unescape( String value )
    {
        StringBuilder result = new StringBuilder( value.length() );
        for( int i = 0; i < value.length(); i++ )
        {
            char ch = value.charAt( i );
            if( ch == '\\' )
            {
                // Skips the backslash; the character after it decides what is appended.
                ch = value.charAt( ++i );
                switch( ch )
                {
                    case 'n': ch = '\n'; break;
                    case 't': ch = '\t'; break;
                    case 'r': ch = '\r'; break;
                    case 'b': ch = '\b'; break;
                    case 'f': ch = '\f'; break;
                    case 'u':
                        ch = (char)Integer.parseInt( value.substring( i + 1, i + 5 ), 16 );
                        i += 4;
                        break;
                    // A quote, backslash or slash stands for itself, so ch already holds the right
                    // character.
                    default: // " \ /
                }
            }
            result.append( ch );
        }
        return result.toString();
    }
}
