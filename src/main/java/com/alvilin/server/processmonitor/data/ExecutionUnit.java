/*
 * Serializable base that holds four timing counters for each executed unit: the last entry time,
 * the last duration, the entry count and the total duration. The constructor sets all four once,
 * and they are exposed through getters only, with no setters.
 */
package com.alvilin.server.processmonitor.data;

import java.io.Serializable;

public abstract class ExecutionUnit implements Serializable {
    private long lastEnterTimestamp = -1L;
    private long count;
    private long lastDuration;

    private long totalDuration;

    protected ExecutionUnit(long lastEnterTimestamp, long lastDuration, long count, long totalDuration) {
        this.lastEnterTimestamp = lastEnterTimestamp;
        this.lastDuration = lastDuration;
        this.count = count;
        this.totalDuration = totalDuration;
    }

    public long getLastEnterTimestamp() {
        return lastEnterTimestamp;
    }

    public long getLastDuration() {
        return lastDuration;
    }

    public long getCount() {
        return count;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
}
