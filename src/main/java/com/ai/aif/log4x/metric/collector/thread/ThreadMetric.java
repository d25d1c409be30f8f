/*
 * Reads the four thread counts from the platform ThreadMXBean, fetched once per instance, every
 * time a snapshot is asked for.
 */
package com.ai.aif.log4x.metric.collector.thread;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Live, daemon, peak and total started thread counts from the ThreadMXBean.
 */
public class ThreadMetric {
    private final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

    public ThreadMetricSnapshot getSnapshot() {
        return new ThreadMetricSnapshot(threadMXBean.getThreadCount(), threadMXBean.getDaemonThreadCount(),
                threadMXBean.getPeakThreadCount(), threadMXBean.getTotalStartedThreadCount());
    }
}
