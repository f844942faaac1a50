package com.cydalin.ui.message.filter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Single process-wide cache of saved selections per filter key.
 */
public class FilterStore {
    private static FilterStore instance = new FilterStore();
    private HashMap<String, List<String>> cache = new HashMap<>();

    public static FilterStore getInstance() {
        return instance;
    }

    /**
     * A known key returns the cached list itself, so a filter's edits change it in place. An
     * unknown key gets a fresh list that is added to the cache.
     */
    public List<String> getFilters(String key) {
        if (cache.containsKey(key)) {
            List<String> filters = cache.get(key);
            return filters;
        }

        List<String> filters = new LinkedList<String>();
        cache.put(key, filters);
        return filters;
    }
}
