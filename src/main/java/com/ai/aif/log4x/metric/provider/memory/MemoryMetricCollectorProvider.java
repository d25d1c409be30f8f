/*
 * Hands out a new MemoryMetricCollector on every get, each wrapping the one MemoryMetric given at
 * construction, so all read through that same metric.
 */
package com.ai.aif.log4x.metric.provider.memory;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetric;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetricCollector;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;

public class MemoryMetricCollectorProvider implements Provider<IMetricCollector<MemoryMetricSnapshot>> {
    private final MemoryMetric metric;

    public MemoryMetricCollectorProvider(MemoryMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<MemoryMetricSnapshot> get() {
        return new MemoryMetricCollector(metric);
    }
}
