/*
 * Carries one timed set of metric readings as a message, serialized by Jackson through its
 * annotated getters. The constructor sets the message type to "Metric" and fills a blank
 * application name with "DEFAULT". The setters store each part, and setTime keeps the inherited
 * log time equal to the snapshot time.
 */
package com.ai.aif.log4x.metric.collector;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetricSnapshot;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetricSnapshot;
import com.ai.aif.log4x.metric.collector.datasource.DataSource;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetricSnapshot;
import com.ai.aif.log4x.metric.collector.jvm.JvmMetricSnapshot;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetricSnapshot;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetricSnapshot;
import com.ai.aif.log4x.util.Strings;

import java.util.Map;

/**
 * Field detection is off, so the names timestamp, buffer, cpu, ds, jvm and thread come from the
 * getters. The garbage collector and memory getters are ignored, so those two parts never reach
 * this class's JSON.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class MetricSnapshot extends Message {

    /**
     * Set only through setTime, which copies it into logTime too.
     */
    private long time;
    private BufferMetricSnapshot bufferMetricSnapshot;
    private CpuLoadMetricSnapshot cpuLoadMetricSnapshot;
    private Map<String, DataSource> dataSourceMetricSnapshot;
    private JvmMetricSnapshot jvmGcMetricSnapshot;
    private GarbageCollectorMetricSnapshot garbageCollectorMetricSnapshot;
    private MemoryMetricSnapshot memoryMetricSnapshot;
    private ThreadMetricSnapshot threadMetricSnapshot;

    public MetricSnapshot() {
        super.setMsgType("Metric");
        // applicationName is the inherited field as left by super construction; a blank one
        // becomes "DEFAULT".
        if (Strings.isBlank(applicationName)) {
            applicationName = "DEFAULT";
        }
    }

    /**
     * Serialized as "timestamp", not "time".
     */
    @JsonProperty("timestamp")
    public long getTime() {
        return time;
    }

    @JsonProperty("buffer")
    public BufferMetricSnapshot getBufferMetricSnapshot() {
        return bufferMetricSnapshot;
    }

    @JsonProperty("cpu")
    public CpuLoadMetricSnapshot getCpuLoadMetricSnapshot() {
        return cpuLoadMetricSnapshot;
    }

    @JsonProperty("ds")
    public Map<String, DataSource> getDataSourceMetricSnapshot() {
        return dataSourceMetricSnapshot;
    }

    @JsonProperty("jvm")
    public JvmMetricSnapshot getJvmGcMetricSnapshot() {
        return jvmGcMetricSnapshot;
    }

    @JsonIgnore
    public GarbageCollectorMetricSnapshot getGarbageCollectorMetricSnapshot() {
        return garbageCollectorMetricSnapshot;
    }

    @JsonIgnore
    public MemoryMetricSnapshot getMemoryMetricSnapshot() {
        return memoryMetricSnapshot;
    }

    @JsonProperty("thread")
    public ThreadMetricSnapshot getThreadMetricSnapshot() {
        return threadMetricSnapshot;
    }

    public void setTime(long time) {
        // logTime is the inherited message time; setting both keeps the message's own time equal
        // to the snapshot time.
        this.logTime = time;
        this.time = time;
    }

    @Override
    public void setApplicationName(String applicationName) {
        // Writes the field directly, so a value set here replaces the "DEFAULT" fallback, blank or
        // not.
        this.applicationName = applicationName;
    }

    public void setBufferMetricSnapshot(BufferMetricSnapshot bufferMetricSnapshot) {
        this.bufferMetricSnapshot = bufferMetricSnapshot;
    }

    public void setCpuLoadMetricSnapshot(CpuLoadMetricSnapshot cpuLoadMetricSnapshot) {
        this.cpuLoadMetricSnapshot = cpuLoadMetricSnapshot;
    }

    public void setDataSourceMetricSnapshot(Map<String, DataSource> dataSourceMetricSnapshot) {
        this.dataSourceMetricSnapshot = dataSourceMetricSnapshot;
    }

    public void setJvmGcMetricSnapshot(JvmMetricSnapshot jvmGcMetricSnapshot) {
        this.jvmGcMetricSnapshot = jvmGcMetricSnapshot;
    }

    public void setGarbageCollectorMetricSnapshot(GarbageCollectorMetricSnapshot garbageCollectorMetricSnapshot) {
        this.garbageCollectorMetricSnapshot = garbageCollectorMetricSnapshot;
    }

    public void setMemoryMetricSnapshot(MemoryMetricSnapshot memoryMetricSnapshot) {
        this.memoryMetricSnapshot = memoryMetricSnapshot;
    }

    public void setThreadMetricSnapshot(ThreadMetricSnapshot threadMetricSnapshot) {
        this.threadMetricSnapshot = threadMetricSnapshot;
    }
}
