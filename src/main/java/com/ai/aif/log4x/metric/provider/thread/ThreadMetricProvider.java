/*
 * Supplies a new ThreadMetric on every get, each with its own ThreadMXBean reference.
 */
package com.ai.aif.log4x.metric.provider.thread;

import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetric;

public class ThreadMetricProvider implements Provider<ThreadMetric> {

    @Override
    public ThreadMetric get() {
        return new ThreadMetric();
    }
}
