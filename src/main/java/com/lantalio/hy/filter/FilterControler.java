package com.lantalio.hy.filter;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The global filters; each new web view starts with a copy of them.
 */
public class FilterControler {

    private static final FilterControler INSTANCE = new FilterControler();

    private final CopyOnWriteArrayList<IFilter> filters = new CopyOnWriteArrayList<>();

    public static FilterControler getInstance() {
        return INSTANCE;
    }

    public void add(IFilter filter) {
        filters.add(filter);
    }

    public Collection<IFilter> getFilters() {
        return filters;
    }
}
