/*
 * Hands out a new BufferMetricCollector on every get, each wrapping the one BufferMetric given at
 * construction, so all of them read through that same metric.
 */
package com.ai.aif.log4x.metric.provider.buffer;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetric;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetricCollector;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;

public class BufferMetricCollectorProvider implements Provider<IMetricCollector<BufferMetricSnapshot>> {
    private final BufferMetric metric;

    public BufferMetricCollectorProvider(BufferMetric metric) {
        this.metric = metric;
    }

    @Override
    public IMetricCollector<BufferMetricSnapshot> get() {
        return new BufferMetricCollector(metric);
    }
}
