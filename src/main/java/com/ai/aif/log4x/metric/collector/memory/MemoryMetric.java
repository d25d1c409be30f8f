/*
 * Contract for memory snapshot sources, plus a shared -1 constant.
 */
package com.ai.aif.log4x.metric.collector.memory;

public interface MemoryMetric {
    public static final long UNCOLLECTED_VALUE = -1L;
    MemoryMetricSnapshot getSnapshot();
}
