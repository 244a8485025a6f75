/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search;

import com.inet.search.tokenizers.TextSearchTokenizer;

import java.util.Map;

/** A field of the indexed data. Free words match the tags with a weight above 0; a tag with map data is searched as tag:key. */
public class SearchTag {

    private final String name;

    private final SearchDataType dataType;

    private final TextSearchTokenizer tokenizer;

    private final int weight;

    public SearchTag( String name, TextSearchTokenizer tokenizer, int weight ) {
        this( name, SearchDataType.String, tokenizer, weight, name, false );
    }

    public SearchTag( String name, int weight ) {
        this( name, TextSearchTokenizer.DEFAULT, weight );
    }

    /**
     * @param name the tag's name
     * @param dataType the type of its data
     * @param tokenizer splits its data into tokens
     * @param weight above 0: free words match it
     * @param displayKey the key of its display name
     * @param suggest true: its map data are suggested
     */
    public SearchTag( String name, SearchDataType dataType, TextSearchTokenizer tokenizer, int weight, String displayKey, boolean suggest ) {
        this.name = name;
        this.dataType = dataType;
        this.tokenizer = tokenizer;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public SearchDataType getDataType() {
        return dataType;
    }

    public TextSearchTokenizer getTokenizer() {
        return tokenizer;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * @return key -> display name for a tag of type StringMap, else null
     */
    public Map<? extends Comparable<?>, String> getMapData() {
        return null;
    }
}
