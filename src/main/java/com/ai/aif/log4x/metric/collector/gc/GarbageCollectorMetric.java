/*
 * Finds the young and old collector beans of the running JVM once, at construction, and reads
 * their cumulative count and time on every snapshot. The constructor indexes all
 * GarbageCollectorMXBeans by name, lets JvmGcType pick the family from those names, then fetches
 * that family's two beans by name.
 */
package com.ai.aif.log4x.metric.collector.gc;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * Young and full collection counts and times from the young and old GarbageCollectorMXBeans of
 * the running collector. With an UNKNOWN collector they stay 0.
 */
public class GarbageCollectorMetric {

    private final JvmGcType gcType;
    private final GarbageCollectorMXBean youngGc;
    private final GarbageCollectorMXBean fullGc;

    public GarbageCollectorMetric() {
        // Name index used only in the constructor; for example, beans named G1 Young Generation
        // and G1 Old Generation resolve to G1, and both lookups below find their bean.
        Map<String, GarbageCollectorMXBean> beans = new HashMap<String, GarbageCollectorMXBean>();
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            beans.put(bean.getName(), bean);
        }
        this.gcType = JvmGcType.of(beans.keySet());
        // Both beans are fixed here for the life of the object, so a snapshot never rescans the
        // collectors.
        this.youngGc = beans.get(gcType.youngCollector());
        this.fullGc = beans.get(gcType.oldCollector());
    }

    public JvmGcType getGcType() {
        return gcType;
    }

    public GarbageCollectorMetricSnapshot getSnapshot() {
        return new GarbageCollectorMetricSnapshot(count(youngGc), time(youngGc), count(fullGc), time(fullGc));
    }

    /**
     * A null bean, from a family lookup that found nothing, reads as 0 rather than failing the
     * whole snapshot; time does the same.
     */
    private static long count(GarbageCollectorMXBean bean) {
        return bean == null ? 0 : bean.getCollectionCount();
    }

    private static long time(GarbageCollectorMXBean bean) {
        return bean == null ? 0 : bean.getCollectionTime();
    }

    @Override
    public String toString() {
        return "GC metric of " + gcType;
    }
}
