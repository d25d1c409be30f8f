/*
 * Hands out a new GarbageCollectorMetricCollector on every get, each wrapping the one
 * GarbageCollectorMetric given at construction, so all share its chosen beans.
 */
package com.ai.aif.log4x.metric.provider.gc;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetric;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetricCollector;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;

public class GcMetricCollectorProvider implements Provider<IMetricCollector<GarbageCollectorMetricSnapshot>> {
    private final GarbageCollectorMetric metric;

    public GcMetricCollectorProvider(GarbageCollectorMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<GarbageCollectorMetricSnapshot> get() {
        return new GarbageCollectorMetricCollector(metric);
    }
}
