/*
 * Collector over one CpuLoadMetric; each collect call returns a newly read snapshot rather than a
 * stored one.
 */
package com.ai.aif.log4x.metric.collector.cpu;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

public class CpuLoadMetricCollector implements IMetricCollector<CpuLoadMetricSnapshot> {
    private final CpuLoadMetric cpuLoadMetric;

    public CpuLoadMetricCollector(CpuLoadMetric cpuLoadMetric) {
        this.cpuLoadMetric = cpuLoadMetric;
    }

    @Override
    public CpuLoadMetricSnapshot collect() {
        return cpuLoadMetric.getSnapshot();
    }
}
