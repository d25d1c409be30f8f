/*
 * Maps the set of GarbageCollectorMXBean names in a JVM to a collector family and supplies that
 * family's young and old bean names for lookup.
 */
package com.ai.aif.log4x.metric.collector.gc;

import java.util.Collection;

/**
 * Collector families by the names of their young and old GarbageCollectorMXBeans. UNKNOWN covers
 * collectors without a young/old pair (ZGC, Shenandoah, ...).
 */
public enum JvmGcType {
    SERIAL("Copy", "MarkSweepCompact"),
    PARALLEL("PS Scavenge", "PS MarkSweep"),
    CMS("ParNew", "ConcurrentMarkSweep"),
    G1("G1 Young Generation", "G1 Old Generation"),
    UNKNOWN(null, null);

    private final String youngCollector;
    private final String oldCollector;

    JvmGcType(String youngCollector, String oldCollector) {
        this.youngCollector = youngCollector;
        this.oldCollector = oldCollector;
    }

    public String youngCollector() {
        return youngCollector;
    }

    public String oldCollector() {
        return oldCollector;
    }

    /**
     * The first family whose young collector is among the given collector names.
     */
    public static JvmGcType of(Collection<String> collectorNames) {
        // Checks constants in declaration order on the young name only; for names PS Scavenge and
        // PS MarkSweep, SERIAL's Copy is absent and PARALLEL matches, so PARALLEL is returned.
        for (JvmGcType type : values()) {
            if (collectorNames.contains(type.youngCollector)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
