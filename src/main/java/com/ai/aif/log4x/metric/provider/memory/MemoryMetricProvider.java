/*
 * Supplies DefaultMemoryMetric as the MemoryMetric implementation, a new instance on every get.
 */
package com.ai.aif.log4x.metric.provider.memory;

import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.collector.memory.DefaultMemoryMetric;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetric;

public class MemoryMetricProvider implements Provider<MemoryMetric> {

    @Override
    public MemoryMetric get() {
        return new DefaultMemoryMetric();
    }
}
