/*
 * Supplies a new GarbageCollectorMetric on every get, and each one scans the JVM's collector beans
 * again.
 */
package com.ai.aif.log4x.metric.provider.gc;

import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetric;

public class GcMetricProvider implements Provider<GarbageCollectorMetric> {

    @Override
    public GarbageCollectorMetric get() {
        return new GarbageCollectorMetric();
    }
}
