/*
 * Keeps one table's sort key, sort direction and page size. It can update the sort from a
 * parameter map whose names carry a per-table prefix, so that several tables can read from one
 * map.
 */
package com.alvilin.server.processmonitor.jsp.bean;

import java.util.Map;

public class TableState {

    /**
     * With the empty default prefix, the names looked up are plain sort.key and sort.order.
     */
    private String paramPrefix = "";

    private String sortFieldKey = null;
    private boolean sortOrder = true;

    private int pageSize = 20;

    public String getSortFieldKey() {
        return sortFieldKey;
    }

    public void setSortFieldKey(String sortFieldKey) {
        this.sortFieldKey = sortFieldKey;
    }

    public boolean getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(boolean sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getParamPrefix() {
        return paramPrefix;
    }

    public void setParamPrefix(String paramPrefix) {
        this.paramPrefix = paramPrefix;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * A null key is ignored, and the key and order stay as they were.
     */
    public void applySorting(String fieldKey, boolean order) {
        if (fieldKey == null) {
            return;
        }
        sortFieldKey = fieldKey;
        sortOrder = order;
    }

    /**
     * Expects String arrays as values. With prefix t1., it reads t1.sort.key and t1.sort.order,
     * needs both to be present, and uses only the first element of each.
     */
    public void applySortingFromParams(Map params) {
        String[] key = (String[]) params.get(paramPrefix + "sort.key");
        String[] order = (String[]) params.get(paramPrefix + "sort.order");
        if (key == null || order == null) {
            return;
        }
        // Boolean.valueOf yields true only for "true" in any case, so any other order text gives
        // false.
        applySorting(key[0], Boolean.valueOf(order[0]));
    }

}
