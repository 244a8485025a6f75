/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data a search index is built from: the ids, and for each id its tag name -> value map. */
public abstract class AbstractSearchDataCache<ID> implements Iterable<ID> {

    private final List<SearchDataCacheChangeListener<ID>> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param id an id
     * @return tag name -> value
     */
    public abstract Map<String, Object> getCacheEntry( Object id );

    /**
     * @return the listeners, which keep an index current
     */
    public List<SearchDataCacheChangeListener<ID>> getListeners() {
        return listeners;
    }
}
