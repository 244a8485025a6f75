package com.inet.translations.server.provider;

import com.inet.annotations.InternalApi;
import com.inet.classloader.translations.TranslationKey;
import com.inet.plugin.NamedExtension;
import com.inet.translations.TranslationsServerPlugin;
import com.inet.translations.server.model.TranslationsEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.annotation.Nullable;

/**
 * Instances of providers implementing this interface are accessed using the plugin system.
 * 
 * Definition of a external machine translation service.
 */
@InternalApi
public interface ExternalTranslationsProvider extends NamedExtension
{

    /**
     * Get the external translation for the given language and the known translation entries. The result is directly stored in
     * the TranslationsEntry
     * 
     * @param sessionId the session id
     * @param targetLanguage the target language of the translation
     * @param translations the map with the unknown translations to translate
     * @throws IOException if the request fail to send or the response cannot be read
     */
    void doTranslation( String sessionId, String targetLanguage, Map<TranslationKey, TranslationsEntry> translations )
            throws IOException;

    /**
     * Get a list of all target languages supported by the external translation service.
     *
     * @return the list of languages
     */
    List<String> getSupportedLanguages();

    /**
     * Indicates if the usage of external translation engine is currently available.
     *
     * @return if true the provider offer external translation
     */
    default boolean isAvailable()
    {
        // Providers that do not override this are always reported as available.
        return true;
    }

    /**
     * Get the display name of the provider display in the UI.
     *
     * @return the name, or null
     */
    default @Nullable String getDisplayName()
    {
        // Null means the provider has no own display name, so callers must handle null.
        return null;
    }

    /**
     * Create the translation chunks to send to the external translation services.
     * 
     * @param translationEntries the translations to translate
     * @param maxChunkLength the maximal length of a chunk
     * @param delimiter the delimiter appended after each translation and used in place of line breaks
     * @return the generated text chunks
     */
    default HashSet<String> createTranslationChunks( Collection<TranslationsEntry> translationEntries, int maxChunkLength,
                                                     String delimiter )
    {
        // A set is used, so identical chunks collapse into one and the chunk order is lost.
        HashSet<String> chunks = new HashSet<>();

        StringBuilder currentChunk = new StringBuilder();
        for( TranslationsEntry translationEntry : translationEntries )
        {
            // CRLF and LFCR pairs become the delimiter, but a lone \n or \r is kept as is.
            String toTranslate = translationEntry.getRootTranslation().replace( "\r\n", delimiter ).replace( "\n\r", delimiter );
            // A new chunk starts when this text plus its delimiter would pass the limit. With
            // limit 10, current length 6, text 3 and delimiter 1 the sum is 10, so it still fits.
            // A text longer than the limit still forms its own oversize chunk.
            if( currentChunk.length() + toTranslate.length() + delimiter.length() > maxChunkLength )
            {
                chunks.add( currentChunk.toString() );

                currentChunk = new StringBuilder();
            }
            currentChunk.append( toTranslate ).append( delimiter );
        }

        // The last chunk is always added, so an empty input yields a set holding one empty string.
        chunks.add( currentChunk.toString() );
        return chunks;
    }

    /**
     * Extract the machine translation results in order to map them to the {@link TranslationsEntry} entries.<br>
     * For this split the result at linebreaks and try to find the translation from the map. If the translation exist the
     * translation is used for the {@code translationEntry}
     *
     * @param translationEntries list of the translation to translate
     * @param translations map with source translation as key and target translation as value
     */
    default void setTranslations( Collection<TranslationsEntry> translationEntries, Map<String, String> translations )
    {
        transEntryLoop:
        for( TranslationsEntry translationEntry : translationEntries )
        {
            String translation = translationEntry.getRootTranslation();
            // Line breaks are returned as tokens and copied back unchanged, so only the text
            // between them is looked up.
            StringTokenizer tokenizer = new StringTokenizer( translation, "\r\n", true );
            StringBuilder newTranslation = new StringBuilder();
            while( tokenizer.hasMoreTokens() )
            {
                String translationToken = tokenizer.nextToken();
                if( "\n".equals( translationToken ) || "\r".equals( translationToken ) )
                {
                    newTranslation.append( translationToken );
                    continue;
                }
                String trans;
                // The lookup key is trimmed, including no-break spaces, and the token's outer
                // whitespace is put back around the result below.
                while( (trans = translations.get( trim( translationToken ) )) == null )
                {
                    // split off a leading sentence that has its own translation
                    String[] marks = new String[] { ". ", "! ", "? " };
                    for (String mark : marks)
                    {
                        int index = translationToken.indexOf(mark);
                        // The index must be above 0, so some text comes before the mark. The
                        // sentence key keeps the mark but drops the space after it.
                        if( index > 0 )
                        {
                            trans = translations.get( translationToken.substring(0, index+1) );
                            if( trans != null )
                            {
                                newTranslation.append(trans).append(' ');
                                // The rest after the mark and its space is then tried again with
                                // the full lookup.
                                translationToken = translationToken.substring( index + 2 );
                                break;
                            }
                        }
                    }
                    // If any part has no translation, the whole entry is skipped and its custom
                    // translation is left unchanged.
                    if (trans == null)
                    {
                    TranslationsServerPlugin.LOGGER.debug( "No translation received for: \"" + translationToken
                                                                   + "\" received: " + translations.keySet() );

                    // skip entry
                    continue transEntryLoop;
                }
                }

                // add leading whitespace
                int length = translationToken.length();
                // Leading whitespace of the source token is copied before the translated text.
                for( int i = 0; i < length; i++ )
                {
                    char ch = translationToken.charAt( i );
                    if( !isWhitespace( ch ) )
                    {
                        break;
                    }
                    newTranslation.append( ch );
                }
                newTranslation.append( trans );
                // add ending whitespaces, inserted at one place to keep their order
                int end = newTranslation.length();
                for( int i = length - 1; i >= 0; i-- )
                {
                    char ch = translationToken.charAt( i );
                    if( !isWhitespace( ch ) )
                    {
                        break;
                    }
                    newTranslation.insert( end, ch );
                }
            }
            // This is reached only when every text part was found, with the line breaks of the
            // root translation kept.
            translationEntry.setCustomTranslation( newTranslation.toString() );
        }
    }

    /**
     * Remove white spaces to make it possible to insert newlines from the machine translator
     *
     * @param str the string to cleanup
     * @return the new string
     */
    static String trim( String str )
    {
        // This works like String.trim, but strips every char accepted by isWhitespace, including
        // no-break spaces.
        int len = str.length();
        int st = 0;
        while( st < len && isWhitespace( (str.charAt( st )) ) )
        {
            st++;
        }
        // An all-whitespace string returns empty here, before the end scan.
        if( st == len )
        {
            return "";
        }
        while( st < len && isWhitespace( str.charAt( len - 1 ) ) )
        {
            len--;
        }
        return str.substring( st, len );
    }

    /**
     * Check if a char is a character like white space
     *
     * @param ch the char to test
     * @return true if ch is white space
     */
    static boolean isWhitespace( char ch )
    {
        // Character.isWhitespace excludes the no-break space U+00A0, so it is added here.
        return Character.isWhitespace( ch ) || ch == '\u00A0';
    }

}
