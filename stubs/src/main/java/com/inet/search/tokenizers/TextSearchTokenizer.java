/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search.tokenizers;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits text into lower-case words. */
public class TextSearchTokenizer {

    public static final TextSearchTokenizer DEFAULT = new TextSearchTokenizer();

    private static final Pattern WORD = Pattern.compile( "[\\p{L}\\p{N}]+" );

    /**
     * @param data the data, may be null
     * @param type the data type (SearchDataType.getType)
     * @return the words
     */
    public Set<String> tokens( Object data, int type ) {
        Set<String> tokens = new LinkedHashSet<>();
        if( data != null ) {
            Matcher matcher = WORD.matcher( data.toString().toLowerCase( Locale.ROOT ) );
            while( matcher.find() ) {
                tokens.add( matcher.group() );
            }
        }
        return tokens;
    }
}
