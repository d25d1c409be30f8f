/*
 * Reads live memory figures from the platform management beans. At construction it indexes every
 * memory pool bean by name. getSnapshot then takes heap and non-heap totals from the MemoryMXBean
 * and reads the eden, old, survivor and metaspace or perm gen pools, using the names of the first
 * MemoryPoolType whose old-space name is present. Each call builds a new MemoryMetricSnapshot.
 */
package com.ai.aif.log4x.metric.collector.memory;

import com.ai.aif.log4x.metric.util.JvmUtils;
import com.ai.aif.log4x.metric.util.JvmVersion;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultMemoryMetric implements MemoryMetric {

    private MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
    private List<MemoryPoolMXBean> memoryPools = ManagementFactory.getMemoryPoolMXBeans();
    /**
     * Keyed by pool name, so if two beans shared a name the later one would replace the earlier;
     * the map is filled once and pools are not re-scanned per snapshot.
     */
    Map<String, MemoryPoolMXBean> memoryPoolMap = new HashMap<String, MemoryPoolMXBean>();

    public DefaultMemoryMetric() {
        for (MemoryPoolMXBean memoryPool : memoryPools) {
            memoryPoolMap.put(memoryPool.getName(), memoryPool);
        }
    }

    @Override
    public MemoryMetricSnapshot getSnapshot() {
        MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
        MemoryUsage nonHeapMemoryUsage = memoryMXBean.getNonHeapMemoryUsage();
        long heapMax = heapMemoryUsage.getMax();
        long heapInit = heapMemoryUsage.getInit();
        long heapCommited = heapMemoryUsage.getCommitted();
        long heapUsed = heapMemoryUsage.getUsed();
        long nonHeapMax = nonHeapMemoryUsage.getMax();
        long nonHeapInit = nonHeapMemoryUsage.getInit();
        long nonHeapCommited = nonHeapMemoryUsage.getCommitted();
        long nonHeapUsed = nonHeapMemoryUsage.getUsed();
        // Pool figures start at 0 and stay 0 when no MemoryPoolType matches the pool names of the
        // running JVM.
        long edenSpaceMax = 0;
        long edenSpaceUsed = 0;
        long oldSpaceMax = 0;
        long oldSpaceUsed = 0;
        long survivorSpaceMax = 0;
        long survivorSpaceUsed = 0;
        long permGenMax = 0;
        long permGenUsed = 0;
        long metaspaceMax = 0;
        long metaspaceUsed = 0;
        for (MemoryPoolType memoryPoolType : MemoryPoolType.values()) {
            // Only the old-space name is checked; the eden, survivor and metaspace or perm gen
            // pools of the same type are fetched without a check, so they must exist under that
            // type's names.
            if (memoryPoolMap.containsKey(memoryPoolType.oldSpace())) {
                MemoryPoolMXBean edenSpace = memoryPoolMap.get(memoryPoolType.edenSpace());
                MemoryPoolMXBean oldSpace = memoryPoolMap.get(memoryPoolType.oldSpace());
                MemoryPoolMXBean survivorSpace = memoryPoolMap.get(memoryPoolType.survivorSpace());
                // Max and used come from separate getUsage calls, so each pair may reflect
                // slightly different moments; getMax is -1 when the pool has no defined limit.
                edenSpaceMax = edenSpace.getUsage().getMax();
                edenSpaceUsed = edenSpace.getUsage().getUsed();
                oldSpaceMax = oldSpace.getUsage().getMax();
                oldSpaceUsed = oldSpace.getUsage().getUsed();
                survivorSpaceMax = survivorSpace.getUsage().getMax();
                survivorSpaceUsed = survivorSpace.getUsage().getUsed();
                if (JvmUtils.getVersion().onOrAfter(JvmVersion.JAVA_8)) {
                    MemoryPoolMXBean metaspace = memoryPoolMap.get(memoryPoolType.metaspace());
                    metaspaceMax = metaspace.getUsage().getMax();
                    metaspaceUsed = metaspace.getUsage().getUsed();
                } else {
                    MemoryPoolMXBean permGenSpace = memoryPoolMap.get(memoryPoolType.permGen());
                    permGenMax = permGenSpace.getUsage().getMax();
                    permGenUsed = permGenSpace.getUsage().getUsed();
                }
                // Stops at the first matching type, so the order of MemoryPoolType values decides
                // which name set is used.
                break;
            }
        }
        return new MemoryMetricSnapshot(heapMax, heapInit, heapCommited, heapUsed, nonHeapMax, nonHeapInit, nonHeapCommited,
                nonHeapUsed, edenSpaceMax, edenSpaceUsed, oldSpaceMax, oldSpaceUsed, survivorSpaceMax, survivorSpaceUsed,
                permGenMax, permGenUsed,metaspaceMax,metaspaceUsed);
    }

    @Override
    public String toString() {
        return "Default memory metric";
    }
}
