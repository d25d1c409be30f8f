/*
 * Passes each collect call straight to the wrapped MemoryMetric's getSnapshot and adds no caching
 * or state of its own.
 */
package com.ai.aif.log4x.metric.collector.memory;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

public class MemoryMetricCollector implements IMetricCollector<MemoryMetricSnapshot> {
    private final MemoryMetric memoryMetric;

    public MemoryMetricCollector(MemoryMetric memoryMetric) {
        this.memoryMetric = memoryMetric;
    }

    @Override
    public MemoryMetricSnapshot collect() {
        return memoryMetric.getSnapshot();
    }
}
