/*
 * Wraps the platform OperatingSystemMXBean in a CpuLoadMetric only when the bean is the
 * com.sun.management subtype that exposes the load methods.
 */
package com.ai.aif.log4x.metric.provider.cpu;

import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetric;
import com.ai.aif.log4x.metric.provider.Provider;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Null when the JVM's OperatingSystemMXBean gives no CPU loads (not a com.sun.management one).
 */
public class CpuLoadMetricProvider implements Provider<CpuLoadMetric> {

    @Override
    public CpuLoadMetric get() {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        // Checking the type first keeps the cast below from throwing ClassCastException on a JVM
        // whose bean lacks that interface.
        if (bean instanceof com.sun.management.OperatingSystemMXBean) {
            return new CpuLoadMetric((com.sun.management.OperatingSystemMXBean) bean);
        }
        return null;
    }
}
