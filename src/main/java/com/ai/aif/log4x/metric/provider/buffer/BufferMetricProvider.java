/*
 * Supplies a new BufferMetric on every get; that metric holds no state of its own.
 */
package com.ai.aif.log4x.metric.provider.buffer;

import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetric;

public class BufferMetricProvider implements Provider<BufferMetric> {

    @Override
    public BufferMetric get() {
        return new BufferMetric();
    }
}
