/*
 * Combines two metric providers into one JVM collector; the providers are kept and called only
 * when get runs, not at construction.
 */
package com.ai.aif.log4x.metric.provider.jvm;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetric;
import com.ai.aif.log4x.metric.collector.jvm.JvmMetricCollector;
import com.ai.aif.log4x.metric.collector.jvm.JvmMetricSnapshot;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetric;
import com.ai.aif.log4x.metric.provider.Provider;

/**
 * Builds the JVM collector over a fresh memory metric and GC metric from the two providers.
 */
public class JvmMetricCollectorProvider implements Provider<IMetricCollector<JvmMetricSnapshot>> {
    private final Provider<MemoryMetric> memoryMetricProvider;
    private final Provider<GarbageCollectorMetric> gcMetricProvider;

    public JvmMetricCollectorProvider(Provider<MemoryMetric> memoryMetricProvider, Provider<GarbageCollectorMetric> gcMetricProvider) {
        this.memoryMetricProvider = memoryMetricProvider;
        this.gcMetricProvider = gcMetricProvider;
    }

    @Override
    public IMetricCollector<JvmMetricSnapshot> get() {
        // Each get calls both providers again, memory first and then GC, so every collector gets
        // its own metrics; with GcMetricProvider that means a new bean scan per collector.
        return new JvmMetricCollector(memoryMetricProvider.get(), gcMetricProvider.get());
    }
}
