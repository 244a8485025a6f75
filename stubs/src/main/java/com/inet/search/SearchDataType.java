/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search;

/** The type of a tag's data; getType is handed to the tokenizer. */
public enum SearchDataType {
    String( 3 ), StringMap( 4 );

    private final int type;

    SearchDataType( int type ) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
