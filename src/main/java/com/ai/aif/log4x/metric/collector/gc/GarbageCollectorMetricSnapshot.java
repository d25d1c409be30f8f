/*
 * Immutable young and full collection figures, written to JSON as ygcCount, ygcTime, fgcCount and
 * fgcTime through the getters.
 */
package com.ai.aif.log4x.metric.collector.gc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Cumulative collection counts and times (milliseconds) since the JVM started.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class GarbageCollectorMetricSnapshot {

    private final long ygcCount;
    private final long ygcTime;
    private final long fgcCount;
    private final long fgcTime;

    /**
     * Argument order is young count, young time, full count, full time; swapping two of these
     * longs still compiles, so callers must keep this order.
     */
    GarbageCollectorMetricSnapshot(long ygcCount, long ygcTime, long fgcCount, long fgcTime) {
        this.ygcCount = ygcCount;
        this.ygcTime = ygcTime;
        this.fgcCount = fgcCount;
        this.fgcTime = fgcTime;
    }

    public long getYgcCount() {
        return ygcCount;
    }

    public long getYgcTime() {
        return ygcTime;
    }

    public long getFgcCount() {
        return fgcCount;
    }

    public long getFgcTime() {
        return fgcTime;
    }
}
