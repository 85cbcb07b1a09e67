/*
 * Collects the outcome of one import: a counter object per type, the accumulated warnings, and a
 * list of uncommitted objects. getTotal creates counters on demand, so callers can increment
 * without checking for a missing entry first.
 */
package com.alvilin.expimp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The result of an import operation, with counts of the
 * number of each object type imported.
 */
public class ImportResult implements Serializable {

    private Map<POType, ImportResultTotalCount> totals = CollectionsFactory.newHashMap();

    private List<String> warnings = new ArrayList<String>();

    private List<AbstractRootPO> uncommittedPOList;


    /**
     * On the first request for a type an empty counter is stored and returned, so
     * getTotal(t).incTotalNew() on a fresh result leaves totalNew at 1 for t.
     */
    public ImportResultTotalCount getTotal(POType type) {
        ImportResultTotalCount result = totals.get(type);
        if (result == null) {
            result = new ImportResultTotalCount();
            totals.put(type, result);
        }
        return result;
    }

    public void addWarnings(List<String> warnings) {
        // Null or empty input is ignored; warnings are appended in order and duplicates are kept.
        if (warnings != null && !warnings.isEmpty()) {
            this.warnings.addAll(warnings);
        }
    }

    public List<String> getWarnings() {
        // Returns the internal list itself, so changes made through it change this result.
        return warnings;
    }

    public List<AbstractRootPO> getUncommittedPOList() {
        return uncommittedPOList;
    }

    public void setUncommittedPOList(List<AbstractRootPO> uncommittedPOList) {
        this.uncommittedPOList = uncommittedPOList;
    }

    @Override
    public String toString() {
        // Only the counters appear in the text; warnings and the uncommitted list are omitted.
        return "totals = " + totals;
    }
}
