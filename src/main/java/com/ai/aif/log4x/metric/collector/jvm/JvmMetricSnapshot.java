/*
 * Mutable holder for one combined JVM reading: version, GC type, full and young GC counts and
 * times, and max and used sizes for heap, non-heap and the individual memory pools.
 * JvmMetricCollector creates one per collect call and fills it through the setters. Field
 * auto-detection is switched off, so Jackson builds its JSON from the public getters and each
 * getter defines one output property.
 */
package com.ai.aif.log4x.metric.collector.jvm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.ai.aif.log4x.metric.collector.gc.JvmGcType;
import com.ai.aif.log4x.metric.util.JvmVersion;

/**
 * Because field detection is NONE, a field without a getter is left out of the JSON; a new field
 * needs a getter to be serialized.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class JvmMetricSnapshot {
    /**
     * version and type stay null until set, and the long fields default to 0, so an unset figure
     * cannot be told apart from a real zero.
     */
    private JvmVersion version;
    private JvmGcType type;
    /**
     * Counts and times are stored exactly as the GarbageCollectorMetricSnapshot reports them; no
     * unit conversion or delta is applied here.
     */
    private long fgcCount;
    private long fgcTime;
    private long ygcCount;
    private long ygcTime;
    /**
     * Memory figures are copied unchanged from the memory snapshot, so with DefaultMemoryMetric a
     * max can be -1, which MemoryUsage.getMax returns when no limit is defined.
     */
    private long heapUsed;
    private long heapMax;
    private long nonHeapUsed;
    private long nonHeapMax;
    private long edenSpaceMax;
    private long edenSpaceUsed;
    private long oldSpaceMax;
    private long oldSpaceUsed;
    private long survivorSpaceMax;
    private long survivorSpaceUsed;
    /**
     * DefaultMemoryMetric fills only one of the permGen and metaspace pairs, chosen by JVM version
     * (metaspace on Java 8 and later), and the other pair reads 0.
     */
    private long permGenMax;
    private long permGenUsed;
    private long metaspaceMax;
    private long metaspaceUsed;

    public JvmVersion getVersion() {
        return version;
    }
    public JvmGcType getType() {
        return type;
    }
    public long getFgcCount() {
        return fgcCount;
    }

    public long getFgcTime() {
        return fgcTime;
    }

    public long getYgcCount() {
        return ygcCount;
    }

    public long getYgcTime() {
        return ygcTime;
    }

    public long getHeapUsed() {
        return heapUsed;
    }

    public long getHeapMax() {
        return heapMax;
    }

    public long getNonHeapUsed() {
        return nonHeapUsed;
    }

    public long getNonHeapMax() {
        return nonHeapMax;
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

    public void setVersion(JvmVersion version) {
        this.version = version;
    }

    public void setType(JvmGcType type) {
        this.type = type;
    }
    public void setFgcCount(long fgcCount) {
        this.fgcCount = fgcCount;
    }

    public void setFgcTime(long fgcTime) {
        this.fgcTime = fgcTime;
    }

    public void setYgcCount(long ygcCount) {
        this.ygcCount = ygcCount;
    }

    public void setYgcTime(long ygcTime) {
        this.ygcTime = ygcTime;
    }

    public void setHeapUsed(long heapUsed) {
        this.heapUsed = heapUsed;
    }

    public void setHeapMax(long heapMax) {
        this.heapMax = heapMax;
    }

    public void setNonHeapUsed(long nonHeapUsed) {
        this.nonHeapUsed = nonHeapUsed;
    }

    public void setNonHeapMax(long nonHeapMax) {
        this.nonHeapMax = nonHeapMax;
    }

    public void setEdenSpaceMax(long edenSpaceMax) {
        this.edenSpaceMax = edenSpaceMax;
    }

    public void setEdenSpaceUsed(long edenSpaceUsed) {
        this.edenSpaceUsed = edenSpaceUsed;
    }

    public void setOldSpaceMax(long oldSpaceMax) {
        this.oldSpaceMax = oldSpaceMax;
    }

    public void setOldSpaceUsed(long oldSpaceUsed) {
        this.oldSpaceUsed = oldSpaceUsed;
    }

    public void setSurvivorSpaceMax(long survivorSpaceMax) {
        this.survivorSpaceMax = survivorSpaceMax;
    }

    public void setSurvivorSpaceUsed(long survivorSpaceUsed) {
        this.survivorSpaceUsed = survivorSpaceUsed;
    }

    public void setPermGenMax(long permGenMax) {
        this.permGenMax = permGenMax;
    }

    public void setPermGenUsed(long permGenUsed) {
        this.permGenUsed = permGenUsed;
    }

    public long getMetaspaceMax() {
        return metaspaceMax;
    }

    public long getMetaspaceUsed() {
        return metaspaceUsed;
    }

    public void setMetaspaceMax(long metaspaceMax) {
        this.metaspaceMax = metaspaceMax;
    }

    public void setMetaspaceUsed(long metaspaceUsed) {
        this.metaspaceUsed = metaspaceUsed;
    }
}
