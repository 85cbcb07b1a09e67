/*
 * Checks which instance ids InstanceRecordingSink keeps when it is given business-data filters.
 * matching replays a fixed stream of events (starts, business values, a completion) into a sink
 * over a stub content sink, then collects the matching ids in order. Each test compares those ids
 * for one or more filters, checking numeric comparisons, filters combined with AND, and the case
 * with no filter.
 */
package com.alvilin.data.analysis.datasets;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.alvilin.optimizer.scenario.HistoricalBusinessDataComparison;
import com.alvilin.optimizer.scenario.HistoricalBusinessDataFilter;
import com.gartaro.langutil.collections.primitive.LongIterator;

/**
 * The business-data filter of the historical analysis (first pass of
 * HistoricalDataRetrievalServiceCore.generateTimelineFile): the instances whose tracked values
 * satisfy every filter are the ones the optimizer's timeline keeps.
 */
public class InstanceRecordingSinkTest {

    /**
     * Builds one filter on a tracked field. The value is given as text even when the field holds
     * numbers.
     */
    private static HistoricalBusinessDataFilter filter(String field, HistoricalBusinessDataComparison comparison, String value) {
        HistoricalBusinessDataFilter filter = new HistoricalBusinessDataFilter();
        filter.setTrackedField(field);
        filter.setComparison(comparison);
        filter.setValue(value);
        return filter;
    }

    /** Instance 1: amount 500, region "north"; 2: amount 50, region "south"; 3: amount 900, no region. */
    private static Set<Long> matching(HistoricalBusinessDataFilter... filters) throws Exception {
        // The filters are passed as a plain Object list, and the stub stands in as the downstream
        // content sink.
        InstanceRecordingSink sink = new InstanceRecordingSink(new TimelineContentSink.Stub(), Arrays.<Object>asList((Object[]) filters));
        sink.open();
        sink.instanceStarted(1000L, "bpd", 1L, "snap");
        // The amounts arrive as Double, Integer and Long, so each comparison is exercised across
        // number types.
        sink.businessData("amount", 1, Double.valueOf(500));
        sink.businessData("region", 0, "north");
        sink.instanceStarted(2000L, "bpd", 2L, "snap");
        sink.businessData("amount", 1, Integer.valueOf(50));
        sink.businessData("region", 0, "south");
        // Instance 3 starts through processItemStarted rather than instanceStarted, and it never
        // gets a region value.
        sink.processItemStarted(3000L, "bpd", "snap", 3L, 7L, "bpd", "item", "snap");
        sink.businessData("amount", 1, Long.valueOf(900));
        sink.instanceCompleted(4000L, "bpd", 1L, 3000L, "snap");
        sink.close();
        Set<Long> ids = new TreeSet<Long>();
        // The LongIterator is drained into a TreeSet so that the result compares equal to ids(...)
        // whatever order the sink yields.
        for (LongIterator it = sink.getMatchingInstanceIds().iterator(); it.hasNext();) {
            ids.add(it.next());
        }
        return ids;
    }

    private static Set<Long> ids(Long... ids) {
        return new TreeSet<Long>(Arrays.asList(ids));
    }

    @Test
    public void numbersCompareAsNumbers() throws Exception {
        // Greater than 100: 500 and 900 pass, 50 fails.
        assertEquals(ids(1L, 3L), matching(filter("amount", HistoricalBusinessDataComparison.GREATER, "100")));
        assertEquals(ids(2L), matching(filter("amount", HistoricalBusinessDataComparison.LESS_EQUAL, "50")));
        // The text "500.0" equals 500 because both are compared as numbers, not as strings.
        assertEquals(ids(1L), matching(filter("amount", HistoricalBusinessDataComparison.EQUAL, "500.0")));
        // Not equal to 500: instance 2 (50) and instance 3 (900) pass.
        assertEquals(ids(2L, 3L), matching(filter("amount", HistoricalBusinessDataComparison.NOT_EQUAL, "500")));
    }

    @Test
    public void filtersAreAndedAndNeedTheField() throws Exception {
        assertEquals(ids(1L), matching(filter("region", HistoricalBusinessDataComparison.EQUAL, "north")));
        // Instance 3 has no region, so it fails the region filter even though its amount is below
        // 1000. Only "south" passes both filters.
        assertEquals(ids(2L), matching(filter("region", HistoricalBusinessDataComparison.NOT_EQUAL, "north"),
                filter("amount", HistoricalBusinessDataComparison.LESS, "1000")));
        // Only instance 1 is in the north, and its amount of 500 is not above 600, so the result
        // is empty.
        assertEquals(ids(), matching(filter("region", HistoricalBusinessDataComparison.EQUAL, "north"),
                filter("amount", HistoricalBusinessDataComparison.GREATER, "600")));
        assertEquals("no filter: every instance with business data", ids(1L, 2L, 3L), matching());
    }
}
