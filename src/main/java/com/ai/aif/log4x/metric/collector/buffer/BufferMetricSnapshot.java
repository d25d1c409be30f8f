/*
 * Holds per-transport ring buffer figures for JSON output; Jackson writes the outer snapshot as
 * the bare map, and each Buffer through its getters only.
 */
package com.ai.aif.log4x.metric.collector.buffer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

/**
 * Serialized as the map itself: transport type -> {size, remaining}.
 */
public class BufferMetricSnapshot {
    private final Map<String, Buffer> buffers;

    BufferMetricSnapshot(Map<String, Buffer> buffers) {
        this.buffers = buffers;
    }

    @JsonValue
    public Map<String, Buffer> getBuffers() {
        return buffers;
    }

    /**
     * With field detection off, the size and remaining keys come from getSize and getRemaining, so
     * renaming a getter renames the JSON key.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Buffer {
        private final long size;
        private final long remaining;

        Buffer(long size, long remaining) {
            this.size = size;
            this.remaining = remaining;
        }

        public long getSize() {
            return size;
        }

        public long getRemaining() {
            return remaining;
        }
    }
}
