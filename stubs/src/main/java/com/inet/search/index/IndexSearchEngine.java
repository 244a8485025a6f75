/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search.index;

import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValue;
import com.inet.search.command.SearchCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** An index in memory: for each tag, token -> ids; kept current by listening to its data cache. */
public class IndexSearchEngine<ID> {

    private final Map<String, SearchTag> tags = new LinkedHashMap<>();

    /** tag -> token -> ids */
    private final Map<String, Map<String, Set<ID>>> index = new HashMap<>();

    /** id -> tag -> tokens */
    private final Map<ID, Map<String, Set<String>>> tokensOfId = new HashMap<>();

    /**
     * @param directory where a persistent index lies, null for memory only
     * @param name the index's name
     * @param persistent true: kept on disk (not done by the stand-in)
     * @param idType the type of the ids
     * @param readOnly true: not changed after loading
     */
    public IndexSearchEngine( Object directory, String name, boolean persistent, Class<ID> idType, boolean readOnly ) {
    }

    public synchronized void addTag( SearchTag tag ) {
        tags.put( tag.getName(), tag );
    }

    public synchronized SearchTag getTag( String name ) {
        return tags.get( name );
    }

    /**
     * Indexes every id of the cache and listens to it.
     * @param cache the data
     * @param threads threads to use (the stand-in uses the calling one)
     * @throws IOException if the data can't be read
     */
    public void setData( AbstractSearchDataCache<ID> cache, int threads ) throws IOException {
        for( ID id : cache ) {
            put( id, cache.getCacheEntry( id ) );
        }
        cache.getListeners().add( new SearchDataCacheChangeListener<ID>() {
            @Override
            public void entryAdded( ID id, Map<String, Object> data ) {
                put( id, data );
            }

            @Override
            public void entryRemoved( ID id, Map<String, Object> data ) {
                remove( id );
            }

            @Override
            public void entryChanged( ID id, Map<String, Object> oldData, Map<String, Object> newData ) {
                put( id, newData );
            }
        } );
    }

    private synchronized void put( ID id, Map<String, Object> data ) {
        remove( id );
        Map<String, Set<String>> tokens = new HashMap<>();
        for( SearchTag tag : tags.values() ) {
            Object value = data.get( tag.getName() );
            if( value == null ) {
                continue;
            }
            Set<String> tagTokens = tag.getDataType() == SearchDataType.StringMap ? Collections.singleton( value.toString().toLowerCase( Locale.ROOT ) )
                            : tag.getTokenizer().tokens( value, tag.getDataType().getType() );
            tokens.put( tag.getName(), tagTokens );
            for( String token : tagTokens ) {
                index.computeIfAbsent( tag.getName(), k -> new HashMap<>() ).computeIfAbsent( token, k -> new HashSet<>() ).add( id );
            }
        }
        tokensOfId.put( id, tokens );
    }

    private synchronized void remove( ID id ) {
        Map<String, Set<String>> tokens = tokensOfId.remove( id );
        if( tokens != null ) {
            tokens.forEach( ( tag, tagTokens ) -> tagTokens.forEach( token -> index.get( tag ).get( token ).remove( id ) ) );
        }
    }

    /**
     * @param command the search
     * @return the ids that match every term; a free word matches the start of a token of a tag with a weight above 0
     */
    public synchronized Set<ID> simpleSearch( SearchCommand command ) {
        Set<ID> result = null;
        for( String[] term : command.getTerms() ) {
            Set<ID> hits = new HashSet<>();
            for( SearchTag tag : tags.values() ) {
                boolean free = term[0] == null;
                if( free ? tag.getWeight() <= 0 : !tag.getName().equals( term[0] ) ) {
                    continue;
                }
                index.getOrDefault( tag.getName(), Collections.emptyMap() ).forEach( ( token, ids ) -> {
                    if( free ? token.startsWith( term[1] ) : token.equals( term[1] ) ) {
                        hits.addAll( ids );
                    }
                } );
            }
            if( result == null ) {
                result = hits;
            } else {
                result.retainAll( hits );
            }
        }
        return result == null ? new HashSet<>() : result;
    }

    /**
     * @param text the text typed
     * @param tagName only this tag's values, null for every tag with map data
     * @return tag:key with its display name, for each key or display name that starts with the text
     */
    public List<SuggestedValue> getSuggestedValues( String text, String tagName ) {
        String start = text == null ? "" : text.trim().toLowerCase( Locale.ROOT );
        List<SuggestedValue> result = new ArrayList<>();
        for( SearchTag tag : new ArrayList<>( tags.values() ) ) {
            Map<? extends Comparable<?>, String> mapData = tag.getMapData();
            if( mapData == null || (tagName != null && !tagName.equals( tag.getName() )) ) {
                continue;
            }
            mapData.forEach( ( key, displayName ) -> {
                if( key.toString().toLowerCase( Locale.ROOT ).startsWith( start ) || displayName.toLowerCase( Locale.ROOT ).startsWith( start ) ) {
                    result.add( new SuggestedValue( tag.getName() + ':' + key, displayName ) );
                }
            } );
        }
        result.sort( ( a, b ) -> a.getDisplayName().compareToIgnoreCase( b.getDisplayName() ) );
        return result;
    }
}
