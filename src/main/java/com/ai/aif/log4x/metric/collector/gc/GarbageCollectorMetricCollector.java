/*
 * Collector over one GarbageCollectorMetric; each collect call returns a newly read snapshot,
 * while the beans it reads were chosen once when that metric was built.
 */
package com.ai.aif.log4x.metric.collector.gc;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

public class GarbageCollectorMetricCollector implements IMetricCollector<GarbageCollectorMetricSnapshot> {
    private final GarbageCollectorMetric garbageCollectorMetric;

    public GarbageCollectorMetricCollector(GarbageCollectorMetric garbageCollectorMetric) {
        this.garbageCollectorMetric = garbageCollectorMetric;
    }

    @Override
    public GarbageCollectorMetricSnapshot collect() {
        return garbageCollectorMetric.getSnapshot();
    }
}
