/*
 * Snapshots cumulative collection counts from the JVM's garbage collector MXBeans, taking the
 * first bean's count as ygc and the second's as fgc. The bean list is fetched once in the static
 * initializer. If that fetch fails or fewer than two beans exist, getGarbageCollector returns both
 * counts as zero.
 */
package com.ai.aif.log4x.message.format.jvm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.ai.aif.log4x.util.Objects;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class GarbageCollector
{
    private static List<GarbageCollectorMXBean> gcMXBeans;
    private long ygc;
    private long fgc;

    /**
     * An exception here is swallowed and leaves gcMXBeans null, which getGarbageCollector treats
     * as no data.
     */
    static
    {
        try
        {
            gcMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
        }
        catch (Exception e){}
    }

    private GarbageCollector(long ygc, long fgc)
    {
        this.ygc = ygc;
        this.fgc = fgc;
    }

    public static GarbageCollector getGarbageCollector() {
        // A bean list of exactly one element also yields zeros, because both index 0 and index 1
        // are needed.
        if ((gcMXBeans != null) && (gcMXBeans.size() > 1)) {
            return new GarbageCollector(Objects.toLong(gcMXBeans.get(0).getCollectionCount(), 0L), Objects.toLong(gcMXBeans.get(1).getCollectionCount(), 0L));
        }
        return new GarbageCollector(0L, 0L);
    }

    public long getYgc() {
        return this.ygc;
    }

    public void setYgc(long ygc) {
        this.ygc = ygc;
    }

    public long getFgc() {
        return this.fgc;
    }

    public void setFgc(long fgc) {
        this.fgc = fgc;
    }
}
