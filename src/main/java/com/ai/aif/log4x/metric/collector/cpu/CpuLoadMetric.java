/*
 * Wraps a com.sun.management OperatingSystemMXBean and reads both loads from it again on every
 * snapshot call, giving the process load first and then the system load.
 */
package com.ai.aif.log4x.metric.collector.cpu;

import com.sun.management.OperatingSystemMXBean;

/**
 * Recent CPU load of this process and of the whole system, from the platform's
 * OperatingSystemMXBean.
 */
public class CpuLoadMetric {
    private final OperatingSystemMXBean operatingSystemMXBean;

    public CpuLoadMetric(OperatingSystemMXBean operatingSystemMXBean) {
        this.operatingSystemMXBean = operatingSystemMXBean;
    }

    public CpuLoadMetricSnapshot getSnapshot() {
        return new CpuLoadMetricSnapshot(operatingSystemMXBean.getProcessCpuLoad(), operatingSystemMXBean.getSystemCpuLoad());
    }
}
