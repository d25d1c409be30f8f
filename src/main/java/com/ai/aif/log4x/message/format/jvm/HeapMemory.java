/*
 * Takes one snapshot of heap usage from the memory MXBean; the instance is immutable, so later
 * heap changes need a new getMemoryInfo call. Field detection is off, so JSON comes only from the
 * getters.
 */
package com.ai.aif.log4x.message.format.jvm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * Heap usage in bytes, written through its getters as "used", "committed" and "max" (-1 when the
 * heap has no defined maximum).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class HeapMemory
{
    private final long used;
    private final long committed;
    private final long max;

    private HeapMemory(long used, long committed, long max)
    {
        this.used = used;
        this.committed = committed;
        this.max = max;
    }

    public static HeapMemory getMemoryInfo()
    {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        // All values are bytes; max is -1 when the JVM sets no heap limit, and committed is never
        // below used.
        return new HeapMemory(heap.getUsed(), heap.getCommitted(), heap.getMax());
    }

    public long getUsed()
    {
        return this.used;
    }

    public long getCommitted()
    {
        return this.committed;
    }

    public long getMax()
    {
        return this.max;
    }
}
