package com.ai.aif.log4x.metric.collector.thread;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

/**
 * Collector over one ThreadMetric; each collect call returns a newly read snapshot rather than a
 * stored one.
 */
public class ThreadMetricCollector implements IMetricCollector<ThreadMetricSnapshot> {
    private final ThreadMetric threadMetric;

    public ThreadMetricCollector(ThreadMetric threadMetric) {
        this.threadMetric = threadMetric;
    }

    @Override
    public ThreadMetricSnapshot collect() {
        return threadMetric.getSnapshot();
    }
}
