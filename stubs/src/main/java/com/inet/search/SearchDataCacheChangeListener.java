/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.search;

import java.util.Map;

/** Told when an entry of a search data cache changes. */
public interface SearchDataCacheChangeListener<ID> {

    void entryAdded( ID id, Map<String, Object> data );

    void entryRemoved( ID id, Map<String, Object> data );

    void entryChanged( ID id, Map<String, Object> oldData, Map<String, Object> newData );
}
