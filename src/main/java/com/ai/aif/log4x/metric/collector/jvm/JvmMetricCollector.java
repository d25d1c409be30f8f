/*
 * Assembles one combined JVM report per call. collect reads the GC type and a GC snapshot from the
 * GarbageCollectorMetric, takes a memory snapshot from the MemoryMetric, and copies their values
 * into a new JvmMetricSnapshot along with the running JVM version. Both sources are supplied once
 * in the constructor and shared across calls. The collector keeps no other state, so every call
 * returns a separate object.
 */
package com.ai.aif.log4x.metric.collector.jvm;

import com.ai.aif.log4x.metric.collector.IMetricCollector;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetric;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetricSnapshot;
import com.ai.aif.log4x.metric.collector.gc.JvmGcType;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetric;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetricSnapshot;
import com.ai.aif.log4x.metric.util.JvmUtils;

public class JvmMetricCollector implements IMetricCollector<JvmMetricSnapshot> {
    private final MemoryMetric memoryMetric;
    private final GarbageCollectorMetric garbageCollectorMetric;

    public JvmMetricCollector(MemoryMetric memoryMetric, GarbageCollectorMetric garbageCollectorMetric) {
        this.memoryMetric = memoryMetric;
        this.garbageCollectorMetric = garbageCollectorMetric;
    }

    @Override
    public JvmMetricSnapshot collect() {
        // The GC type, memory snapshot and GC snapshot are read one after another rather than
        // atomically, so memory figures and GC counters can come from slightly different moments.
        JvmGcType jvmGcType = garbageCollectorMetric.getGcType();
        MemoryMetricSnapshot memoryMetricSnapshot = memoryMetric.getSnapshot();
        GarbageCollectorMetricSnapshot gcMetricSnapshot = garbageCollectorMetric.getSnapshot();
        JvmMetricSnapshot jvmGcMetricSnapshot = new JvmMetricSnapshot();
        // Only max and used figures are copied; the init and committed values held by the memory
        // snapshot are dropped here.
        jvmGcMetricSnapshot.setHeapMax(memoryMetricSnapshot.getHeapMax());
        jvmGcMetricSnapshot.setHeapUsed(memoryMetricSnapshot.getHeapUsed());
        jvmGcMetricSnapshot.setNonHeapMax(memoryMetricSnapshot.getNonHeapMax());
        jvmGcMetricSnapshot.setNonHeapUsed(memoryMetricSnapshot.getNonHeapUsed());

        jvmGcMetricSnapshot.setEdenSpaceMax(memoryMetricSnapshot.getEdenSpaceMax());
        jvmGcMetricSnapshot.setEdenSpaceUsed(memoryMetricSnapshot.getEdenSpaceUsed());
        jvmGcMetricSnapshot.setOldSpaceMax(memoryMetricSnapshot.getOldSpaceMax());
        jvmGcMetricSnapshot.setOldSpaceUsed(memoryMetricSnapshot.getOldSpaceUsed());
        jvmGcMetricSnapshot.setSurvivorSpaceMax(memoryMetricSnapshot.getSurvivorSpaceMax());
        jvmGcMetricSnapshot.setSurvivorSpaceUsed(memoryMetricSnapshot.getSurvivorSpaceUsed());
        // Perm gen and metaspace are both copied, but DefaultMemoryMetric fills only one of the
        // two pairs for a given JVM version and the other stays 0.
        jvmGcMetricSnapshot.setPermGenMax(memoryMetricSnapshot.getPermGenMax());
        jvmGcMetricSnapshot.setPermGenUsed(memoryMetricSnapshot.getPermGenUsed());
        jvmGcMetricSnapshot.setMetaspaceMax(memoryMetricSnapshot.getMetaspaceMax());
        jvmGcMetricSnapshot.setMetaspaceUsed(memoryMetricSnapshot.getMetaspaceUsed());

        jvmGcMetricSnapshot.setFgcCount(gcMetricSnapshot.getFgcCount());
        jvmGcMetricSnapshot.setFgcTime(gcMetricSnapshot.getFgcTime());
        jvmGcMetricSnapshot.setYgcCount(gcMetricSnapshot.getYgcCount());
        jvmGcMetricSnapshot.setYgcTime(gcMetricSnapshot.getYgcTime());
        jvmGcMetricSnapshot.setType(jvmGcType);
        jvmGcMetricSnapshot.setVersion(JvmUtils.getVersion());
        return jvmGcMetricSnapshot;
    }
}
