/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search.command;

import com.inet.search.SearchDataType;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Locale;

/** Parses a search text: "tag:key" for a known tag, the rest as free words. */
public class TextSearchCommandBuilder {

    private final IndexSearchEngine<?> engine;

    private final String text;

    public TextSearchCommandBuilder( IndexSearchEngine<?> engine, String text ) {
        this.engine = engine;
        this.text = text == null ? "" : text;
    }

    public SearchCommand build() {
        SearchCommand command = new SearchCommand();
        for( String part : text.trim().split( "\\s+" ) ) {
            int colon = part.indexOf( ':' );
            if( colon > 0 && engine.getTag( part.substring( 0, colon ) ) != null ) {
                command.add( part.substring( 0, colon ), part.substring( colon + 1 ).toLowerCase( Locale.ROOT ) );
            } else {
                for( String word : TextSearchTokenizer.DEFAULT.tokens( part, SearchDataType.String.getType() ) ) {
                    command.add( null, word );
                }
            }
        }
        return command;
    }
}
