/*
 * Gathers process metrics into one MetricSnapshot. The constructor builds a metric provider for
 * each area, wraps each in a collector provider and keeps the resulting collectors. collect then
 * stamps a new snapshot with the current time and fills its jvm, cpu, thread, datasource and
 * buffer parts from those collectors.
 */
package com.ai.aif.log4x.metric.collector;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetric;
import com.ai.aif.log4x.metric.collector.buffer.BufferMetricSnapshot;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetric;
import com.ai.aif.log4x.metric.collector.cpu.CpuLoadMetricSnapshot;
import com.ai.aif.log4x.metric.collector.datasource.DataSource;
import com.ai.aif.log4x.metric.collector.datasource.DataSourceMetric;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetric;
import com.ai.aif.log4x.metric.collector.gc.GarbageCollectorMetricSnapshot;
import com.ai.aif.log4x.metric.collector.jvm.JvmMetricSnapshot;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetric;
import com.ai.aif.log4x.metric.collector.memory.MemoryMetricSnapshot;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetric;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetricSnapshot;
import com.ai.aif.log4x.metric.provider.Provider;
import com.ai.aif.log4x.metric.provider.buffer.BufferMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.buffer.BufferMetricProvider;
import com.ai.aif.log4x.metric.provider.cpu.CpuLoadMetricProvider;
import com.ai.aif.log4x.metric.provider.cpu.CpuMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.datasource.DataSourceMetricProvider;
import com.ai.aif.log4x.metric.provider.datasource.DatasourceMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.gc.GcMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.gc.GcMetricProvider;
import com.ai.aif.log4x.metric.provider.jvm.JvmMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.memory.MemoryMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.memory.MemoryMetricProvider;
import com.ai.aif.log4x.metric.provider.thread.ThreadMetricCollectorProvider;
import com.ai.aif.log4x.metric.provider.thread.ThreadMetricProvider;

import java.util.Map;

public class Log4xMetricCollector implements IMetricCollector<MetricSnapshot> {

    /**
     * Each collector is fetched once in the constructor and reused by every collect call.
     */
    private final IMetricCollector<JvmMetricSnapshot> jvmCollector;
    private final IMetricCollector<CpuLoadMetricSnapshot> cpuCollector;
    private final IMetricCollector<ThreadMetricSnapshot> threadCollector;
    private final IMetricCollector<Map<String, DataSource>> dsCollector;
    private final IMetricCollector<BufferMetricSnapshot> bufferCollector;
    private final IMetricCollector<GarbageCollectorMetricSnapshot> gcCollector;
    private final IMetricCollector<MemoryMetricSnapshot> memoryCollector;

    public Log4xMetricCollector() {
        Provider<BufferMetric> bufferMetricProvider = new BufferMetricProvider();
        Provider<CpuLoadMetric> cpuLoadMetricProvider = new CpuLoadMetricProvider();
        Provider<DataSourceMetric> dsMetricProvider = new DataSourceMetricProvider();
        Provider<GarbageCollectorMetric> gcMetricProvider = new GcMetricProvider();
        Provider<MemoryMetric> memoryMetricProvider = new MemoryMetricProvider();
        Provider<ThreadMetric> threadMetricProvider = new ThreadMetricProvider();

        // The JVM collector provider takes the memory and garbage collector providers themselves,
        // while the ones below take the metric each provider returns right now.
        Provider<IMetricCollector<JvmMetricSnapshot>> jvm = new JvmMetricCollectorProvider(memoryMetricProvider, gcMetricProvider);
        // get is called here, during construction, and its result is handed to the collector
        // provider.
        Provider<IMetricCollector<BufferMetricSnapshot>> buffer = new BufferMetricCollectorProvider(bufferMetricProvider.get());
        Provider<IMetricCollector<CpuLoadMetricSnapshot>> cpu = new CpuMetricCollectorProvider(cpuLoadMetricProvider.get());
        Provider<IMetricCollector<Map<String, DataSource>>> ds = new DatasourceMetricCollectorProvider(dsMetricProvider.get());
        Provider<IMetricCollector<GarbageCollectorMetricSnapshot>> gc = new GcMetricCollectorProvider(gcMetricProvider.get());
        Provider<IMetricCollector<MemoryMetricSnapshot>> memory = new MemoryMetricCollectorProvider(memoryMetricProvider.get());
        Provider<IMetricCollector<ThreadMetricSnapshot>> thread = new ThreadMetricCollectorProvider(threadMetricProvider.get());

        this.jvmCollector = jvm.get();
        this.cpuCollector = cpu.get();
        this.threadCollector = thread.get();
        this.dsCollector = ds.get();
        this.bufferCollector = buffer.get();
        this.gcCollector = gc.get();
        this.memoryCollector = memory.get();
    }

    @Override
    public MetricSnapshot collect() {
        // A new snapshot is made on each call; none is kept between calls.
        MetricSnapshot metricSnapshot = new MetricSnapshot();
        // setTime also sets the inherited log time, so both carry this moment.
        metricSnapshot.setTime(SysDate.currentTime());
        // The JVM snapshot goes into the field that is serialized as "jvm".
        metricSnapshot.setJvmGcMetricSnapshot(jvmCollector.collect());
        // The collectors run one after another on the calling thread, so collect takes as long as
        // all of them together.
        metricSnapshot.setCpuLoadMetricSnapshot(cpuCollector.collect());
        metricSnapshot.setThreadMetricSnapshot(threadCollector.collect());
        // The datasource reading is a map of DataSource values, serialized under "ds".
        metricSnapshot.setDataSourceMetricSnapshot(dsCollector.collect());
        // Buffer metrics complete the snapshot; serialization reads them under "buffer".
        metricSnapshot.setBufferMetricSnapshot(bufferCollector.collect());

        return metricSnapshot;
    }

}
