/*
 * Hands out a new ThreadMetricCollector on every get, each wrapping the one ThreadMetric given at
 * construction, so all read through that same metric.
 */
package com.ai.aif.log4x.metric.provider.thread;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetric;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetricCollector;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;

public class ThreadMetricCollectorProvider implements Provider<IMetricCollector<ThreadMetricSnapshot>> {
    private final ThreadMetric metric;

    public ThreadMetricCollectorProvider(ThreadMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<ThreadMetricSnapshot> get() {
        return new ThreadMetricCollector(metric);
    }
}
