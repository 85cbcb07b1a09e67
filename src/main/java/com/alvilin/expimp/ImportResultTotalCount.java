/*
 * Six independent counters for one object type, each starting at zero and raised by one per inc
 * call, with a getter for each and a toString listing them all.
 */
package com.alvilin.expimp;

import java.io.Serializable;

/**
 * The number of objects of one type imported.
 */
public class ImportResultTotalCount implements Serializable {

    /**
     * Package-private ints, so they start at 0 and other classes in this package can set them
     * directly.
     */
    int totalNew;
    int totalOverlayed;
    int totalExcluded;
    int totalRenamed;
    int totalRenamedWithPrefix;
    int totalRenamedWithSuffix;

    public void incTotalNew() {
        // There is no bound check; past Integer.MAX_VALUE the count wraps to a negative number.
        totalNew++;
    }

    public int getTotalNew() {
        return totalNew;
    }

    public void incTotalOverlayed() {
        totalOverlayed++;
    }

    public int getTotalOverlayed() {
        return totalOverlayed;
    }

    public void incTotalExcluded() {
        totalExcluded++;
    }

    public int getTotalExcluded() {
        return totalExcluded;
    }

    public void incTotalRenamed() {
        totalRenamed++;
    }

    public int getTotalRenamed() {
        return totalRenamed;
    }

    public void incTotalRenamedWithPrefix() {
        totalRenamedWithPrefix++;
    }

    public int getTotalRenamedWithPrefix() {
        return totalRenamedWithPrefix;
    }

    public void incTotalRenamedWithSuffix() {
        totalRenamedWithSuffix++;
    }

    public int getTotalRenamedWithSuffix() {
        return totalRenamedWithSuffix;
    }

    @Override
    public String toString() {
        // Produces e.g. "ImportResultTotalCount(totalNew=2, totalOverlayed=0, totalExcluded=1,
        // totalRenamed=0, totalRenamedWithPrefix=0, totalRenamedWithSuffix=0)".
        StringBuffer buf = new StringBuffer();
        buf.append("ImportResultTotalCount(");
        buf.append("totalNew=" + totalNew);
        buf.append(", totalOverlayed=" + totalOverlayed);
        buf.append(", totalExcluded=" + totalExcluded);
        buf.append(", totalRenamed=" + totalRenamed);
        buf.append(", totalRenamedWithPrefix=" + totalRenamedWithPrefix);
        buf.append(", totalRenamedWithSuffix=" + totalRenamedWithSuffix);
        buf.append(")");
        return buf.toString();
    }
}
