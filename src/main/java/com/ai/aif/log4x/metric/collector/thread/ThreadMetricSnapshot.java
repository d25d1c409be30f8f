/*
 * Immutable thread counts, written to JSON as count, daemonCount, peakCount and totalStartedCount
 * through the getters, since field detection is off.
 */
package com.ai.aif.log4x.metric.collector.thread;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class ThreadMetricSnapshot {
    private final int count;
    private final int daemonCount;
    private final int peakCount;
    /**
     * A long, unlike the other counts, because ThreadMXBean returns the total of threads started
     * as a long.
     */
    private final long totalStartedCount;

    ThreadMetricSnapshot(int count, int daemonCount, int peakCount, long totalStartedCount) {
        this.count = count;
        this.daemonCount = daemonCount;
        this.peakCount = peakCount;
        this.totalStartedCount = totalStartedCount;
    }

    public int getCount() {
        return count;
    }

    public int getDaemonCount() {
        return daemonCount;
    }

    public int getPeakCount() {
        return peakCount;
    }

    public long getTotalStartedCount() {
        return totalStartedCount;
    }
}
