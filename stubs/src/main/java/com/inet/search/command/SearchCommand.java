/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search.command;

import java.util.ArrayList;
import java.util.List;

/** A parsed search: terms that must all match; a term has a tag name, or null for a free word. */
public class SearchCommand {

    private final List<String[]> terms = new ArrayList<>();

    void add( String tag, String value ) {
        terms.add( new String[] { tag, value } );
    }

    /**
     * @return the terms as { tag or null, value }
     */
    public List<String[]> getTerms() {
        return terms;
    }
}
