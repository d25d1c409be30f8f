/*
 * Collector over one shared BufferMetric; each collect call asks it for a new snapshot, so every
 * call re-reads the transports.
 */
package com.ai.aif.log4x.metric.collector.buffer;

import com.ai.aif.log4x.metric.collector.IMetricCollector;

public class BufferMetricCollector implements IMetricCollector<BufferMetricSnapshot> {
    private final BufferMetric bufferMetric;

    public BufferMetricCollector(BufferMetric bufferMetric) {
        this.bufferMetric = bufferMetric;
    }

    @Override
    public BufferMetricSnapshot collect() {
        return bufferMetric.getSnapshot();
    }
}
