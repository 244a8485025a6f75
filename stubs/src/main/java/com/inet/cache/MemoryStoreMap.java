/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A map in memory whose entries expire after the timeout. */
public class MemoryStoreMap<K, V> {

    private final Map<K, Object[]> map = new ConcurrentHashMap<>();

    private volatile long timeoutMillis = Long.MAX_VALUE;

    private volatile boolean refreshOnAccess;

    /**
     * @param seconds the time an entry lives
     * @param refreshOnAccess true: each get starts the time again
     */
    public void setTimeout( int seconds, boolean refreshOnAccess ) {
        this.timeoutMillis = seconds * 1000L;
        this.refreshOnAccess = refreshOnAccess;
    }

    @SuppressWarnings( "unchecked" )
    public V get( K key ) {
        Object[] entry = map.get( key );
        if( entry == null ) {
            return null;
        }
        long now = System.currentTimeMillis();
        if( now - (Long)entry[1] > timeoutMillis ) {
            map.remove( key, entry );
            return null;
        }
        if( refreshOnAccess ) {
            entry[1] = now;
        }
        return (V)entry[0];
    }

    public void put( K key, V value ) {
        map.put( key, new Object[] { value, System.currentTimeMillis() } );
    }

    public void remove( K key ) {
        map.remove( key );
    }
}
