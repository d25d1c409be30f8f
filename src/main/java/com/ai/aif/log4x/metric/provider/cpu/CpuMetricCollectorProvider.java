/*
 * Builds the CPU collector over the metric given at construction, falling back to
 * UnsupportedMetricCollector when that metric is null, which is what CpuLoadMetricProvider returns
 * without CPU load support.
 */
package com.ai.aif.log4x.metric.provider.cpu;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.UnsupportedMetricCollector;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetric;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetricCollector;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;

/**
 * Unsupported when the JVM gave no CpuLoadMetric.
 */
public class CpuMetricCollectorProvider implements Provider<IMetricCollector<CpuLoadMetricSnapshot>> {
    private final CpuLoadMetric metric;

    public CpuMetricCollectorProvider(CpuLoadMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<CpuLoadMetricSnapshot> get() {
        // Without this branch a null metric would be wrapped, and collect would then fail with a
        // NullPointerException.
        if (metric == null) {
            return new UnsupportedMetricCollector<CpuLoadMetricSnapshot>();
        }
        return new CpuLoadMetricCollector(metric);
    }
}
