/*
 * Immutable record of one memory reading: max, init, committed and used for heap and non-heap,
 * plus max and used for the eden, old, survivor, perm gen and metaspace pools. DefaultMemoryMetric
 * builds it through the package-private constructor, and JvmMetricCollector reads it through the
 * getters. Field detection is off, so Jackson also serializes it through those getters.
 */
package com.ai.aif.log4x.metric.collector.memory;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class MemoryMetricSnapshot {

    /**
     * All fields are final and set only in the constructor, so a snapshot never changes after it
     * is built.
     */
    private final long heapMax;
    private final long heapInit;
    private final long heapCommited;
    private final long heapUsed;

    private final long nonHeapMax;
    private final long nonHeapInit;
    private final long nonHeapCommited;
    private final long nonHeapUsed;

    private final long edenSpaceMax;
    private final long edenSpaceUsed;
    private final long oldSpaceMax;
    private final long oldSpaceUsed;
    private final long survivorSpaceMax;
    private final long survivorSpaceUsed;
    private final long permGenMax;
    private final long permGenUsed;
    private final long metaspaceMax;
    private final long metaspaceUsed;

    /**
     * Takes eighteen longs by position, in the order the fields are declared. Because all have the
     * same type, the compiler cannot catch swapped arguments, so callers must keep this exact
     * order, as DefaultMemoryMetric does.
     */
    MemoryMetricSnapshot(long heapMax, long heapInit, long heapCommited, long heapUsed, long nonHeapMax, long nonHeapInit,
                         long nonHeapCommited, long nonHeapUsed, long edenSpaceMax, long edenSpaceUsed, long oldSpaceMax,
                         long oldSpaceUsed, long survivorSpaceMax, long survivorSpaceUsed, long permGenMax, long permGenUsed,
                         long metaspaceMax, long metaspaceUsed) {
        this.heapMax = heapMax;
        this.heapInit = heapInit;
        this.heapCommited = heapCommited;
        this.heapUsed = heapUsed;
        this.nonHeapMax = nonHeapMax;
        this.nonHeapInit = nonHeapInit;
        this.nonHeapCommited = nonHeapCommited;
        this.nonHeapUsed = nonHeapUsed;
        this.edenSpaceMax = edenSpaceMax;
        this.edenSpaceUsed = edenSpaceUsed;
        this.oldSpaceMax = oldSpaceMax;
        this.oldSpaceUsed = oldSpaceUsed;
        this.survivorSpaceMax = survivorSpaceMax;
        this.survivorSpaceUsed = survivorSpaceUsed;
        this.permGenMax = permGenMax;
        this.permGenUsed = permGenUsed;
        this.metaspaceMax = metaspaceMax;
        this.metaspaceUsed = metaspaceUsed;
    }

    public long getHeapMax() {
        return heapMax;
    }

    public long getHeapUsed() {
        return heapUsed;
    }

    public long getNonHeapMax() {
        return nonHeapMax;
    }

    public long getNonHeapUsed() {
        return nonHeapUsed;
    }

    public long getHeapInit() {
        return heapInit;
    }

    /**
     * JSON property names follow the getter names as spelled, for example heapCommited.
     */
    public long getHeapCommited() {
        return heapCommited;
    }

    public long getNonHeapInit() {
        return nonHeapInit;
    }

    public long getNonHeapCommited() {
        return nonHeapCommited;
    }

    public long getEdenSpaceMax() {
        return edenSpaceMax;
    }

    public long getEdenSpaceUsed() {
        return edenSpaceUsed;
    }

    public long getOldSpaceMax() {
        return oldSpaceMax;
    }

    public long getOldSpaceUsed() {
        return oldSpaceUsed;
    }

    public long getSurvivorSpaceMax() {
        return survivorSpaceMax;
    }

    public long getSurvivorSpaceUsed() {
        return survivorSpaceUsed;
    }

    public long getPermGenMax() {
        return permGenMax;
    }

    public long getPermGenUsed() {
        return permGenUsed;
    }

    public long getMetaspaceMax() {
        return metaspaceMax;
    }

    public long getMetaspaceUsed() {
        return metaspaceUsed;
    }

    /**
     * Only the heap and non-heap max and used values are printed; init, committed and all pool
     * figures are left out of the text.
     */
    @Override
    public String toString() {
        return "MemoryMetricSnapshot{" +
                "heapMax=" + heapMax +
                ", heapUsed=" + heapUsed +
                ", nonHeapMax=" + nonHeapMax +
                ", nonHeapUsed=" + nonHeapUsed +
                '}';
    }
}
