/*
 * Builds a fresh snapshot on every call by walking the transporters map from TransporterFactory
 * and copying each transport's ring buffer figures under that transport's key; nothing is cached
 * between calls.
 */
package com.ai.aif.log4x.metric.collector.buffer;

import com.ai.aif.log4x.client.TransportAPI;
import com.ai.aif.log4x.message.transport.TransporterFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Ring buffer size and remaining capacity of each transport built so far; transports without a
 * ring buffer are left out.
 */
public class BufferMetric {

    public BufferMetricSnapshot getSnapshot() {
        Map<String, BufferMetricSnapshot.Buffer> buffers = new HashMap<String, BufferMetricSnapshot.Buffer>();
        for (Map.Entry<String, TransportAPI> transport : TransporterFactory.getTransporters().entrySet()) {
            // A null array marks a transport without a ring buffer; otherwise index 0 is passed as
            // the size and index 1 as the remaining capacity.
            long[] capacity = transport.getValue().getRingBufferCapacity();
            if (capacity != null) {
                buffers.put(transport.getKey(), new BufferMetricSnapshot.Buffer(capacity[0], capacity[1]));
            }
        }
        return new BufferMetricSnapshot(buffers);
    }
}
