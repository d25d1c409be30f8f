/*
 * Builds a MetricSnapshot of the running JVM with Log4xMetricCollector and checks its GC,
 * memory-pool, CPU, thread and data-source figures against the platform MXBeans. It then sends the
 * snapshot through the Metric transporter and reads the sent JSON line back from the captured
 * console. configure must run first, because it routes every producer to the console with 256-slot
 * buffers. The "billing" pool with one connection held open accounts for numActive 1 and numIdle
 * 0. The four Logs kept in the Log buffer while the snapshot is taken account for remaining 252.
 */
package com.ai.aif.log4x.metric.collector;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.ai.aif.log4x.metric.collector.jvm.JvmMetricSnapshot;
import com.ai.aif.log4x.metric.collector.memory.MemoryPoolType;
import com.ai.aif.log4x.metric.collector.thread.ThreadMetricSnapshot;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One MetricSnapshot of this JVM, sent as a Metric message. It assumes a collector with a young
 * and an old generation (G1, the JDK 17 default, or Serial/Parallel); pool and collector names
 * are read from the running JVM, not written here.
 */
class Log4xMetricCollectorTest {

    @BeforeAll
    static void configure() throws Exception {
        // The console producer sends messages to standard output, where captureConsole collects
        // them. localBufferSize 256 is the size that the buffer assertions at the end expect.
        TestSupport.useYaml("""
                producerType: console
                localBufferSize: 256
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        TestSupport.captureConsole();
    }

    private static Log log(String event) {
        Log log = new Log();
        log.setContent("{\"event\":\"" + event + "\"}");
        return log;
    }

    /** The line as JSON; null while it is still being written. */
    private static JsonNode json(String line) {
        try {
            return new ObjectMapper().readTree(line);
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    void aSnapshotOfThisJvmIsSentAsOneJsonLine() throws Exception {
        BasicDataSource pool = new BasicDataSource();
        pool.setDriverClassName("org.h2.Driver");
        pool.setUrl("jdbc:h2:mem:collector");
        // The pool is registered before any collect, so "billing" appears in the snapshot's
        // data-source map.
        DataSourceFactory.registerDataSource("billing", pool);
        // The Metric transporter is obtained here but nothing is loaded into it. The snapshot
        // taken below therefore reports a Metric buffer with all 256 slots free.
        TransporterFactory.dispatch("Metric");
        // The fgcCount >= 1 check below relies on this requested full collection having been
        // counted by the old-generation collector bean.
        System.gc();
        Log4xMetricCollector collector = new Log4xMetricCollector();
        // This first collect and the 300 ms busy spin that follows give the second collect a
        // stretch of CPU work, which the process-load check expects to be above zero.
        collector.collect();
        long end = System.nanoTime() + 300_000_000L;
        while (System.nanoTime() < end) {
            Thread.onSpinWait();
        }

        MetricSnapshot snapshot;
        // The console tee writes under this lock: holding it stalls the Log consumer on its first
        // line, so the four Logs stay in the ring buffer while the snapshot is taken.
        synchronized (TestSupport.class) {
            for (int i = 0; i < 4; i++) {
                // Four Logs take 4 of the 256 slots, so the Log buffer reports 256 - 4 = 252
                // remaining.
                TransporterFactory.dispatch("Log").load(log("pending-" + i));
            }
            // The connection stays open during collect, so the pool reports one active connection
            // and no idle ones.
            try (Connection connection = pool.getConnection()) {
                snapshot = collector.collect();
            }
        }
        pool.close();

        JvmMetricSnapshot jvm = snapshot.getJvmGcMetricSnapshot();
        Map<String, GarbageCollectorMXBean> gcs = ManagementFactory.getGarbageCollectorMXBeans().stream()
                .collect(Collectors.toMap(GarbageCollectorMXBean::getName, Function.identity()));
        assertTrue(gcs.keySet().containsAll(Arrays.asList(jvm.getType().youngCollector(), jvm.getType().oldCollector())),
                jvm.getType() + " among " + gcs.keySet());
        // The full-GC count must match the old collector's bean exactly. The young count only has
        // to be at most the bean's, because the bean may have counted more collections since the
        // snapshot.
        assertEquals(gcs.get(jvm.getType().oldCollector()).getCollectionCount(), jvm.getFgcCount());
        assertTrue(jvm.getFgcCount() >= 1 && jvm.getYgcCount() <= gcs.get(jvm.getType().youngCollector()).getCollectionCount());

        Map<String, MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans().stream()
                .collect(Collectors.toMap(MemoryPoolMXBean::getName, Function.identity()));
        Set<String> heapPools = pools.values().stream().filter(p -> p.getType() == MemoryType.HEAP)
                .map(MemoryPoolMXBean::getName).collect(Collectors.toSet());
        MemoryPoolType poolType = MemoryPoolType.valueOf(jvm.getType().name());
        // The heap pools must be exactly these three, so the test fails on a collector whose heap
        // pools are named or split differently.
        assertEquals(heapPools, Set.of(poolType.edenSpace(), poolType.oldSpace(), poolType.survivorSpace()));
        assertEquals(pools.get(poolType.oldSpace()).getUsage().getMax(), jvm.getOldSpaceMax());
        assertEquals(pools.get(poolType.edenSpace()).getUsage().getMax(), jvm.getEdenSpaceMax());
        assertTrue(jvm.getMetaspaceUsed() > 0 && jvm.getPermGenUsed() == 0);
        // The version name is "JAVA_" plus the feature number, for example JAVA_17 on JDK 17.
        assertEquals("JAVA_" + Runtime.version().feature(), jvm.getVersion().name());

        assertTrue(snapshot.getCpuLoadMetricSnapshot().getProcess() > 0, "the spin shows in the process load");
        assertTrue(snapshot.getCpuLoadMetricSnapshot().getSystem() <= 1);
        ThreadMetricSnapshot thread = snapshot.getThreadMetricSnapshot();
        // The main test thread is not a daemon, so daemonCount < count holds. The chain count <=
        // peak <= totalStarted follows from how the thread bean counts.
        assertTrue(thread.getDaemonCount() < thread.getCount() && thread.getCount() <= thread.getPeakCount()
                && thread.getPeakCount() <= thread.getTotalStartedCount());
        assertEquals(1, snapshot.getDataSourceMetricSnapshot().get("billing").getNumActive());

        TransporterFactory.dispatch("Metric").load(snapshot);
        JsonNode[] sent = new JsonNode[1];
        // The lambda cannot assign a local variable, so the parsed line goes into a one-element
        // array. anyMatch stops at the first Metric line that parses, and await polls until one
        // does.
        TestSupport.await(() -> TestSupport.consoleLines().stream().filter(l -> l.contains("\"msgType\":\"Metric\""))
                .anyMatch(l -> (sent[0] = json(l)) != null));
        JsonNode json = sent[0];
        assertEquals(snapshot.getTime(), json.get("timestamp").asLong());
        assertEquals(jvm.getType().name(), json.get("jvm").get("type").asText());
        assertEquals(thread.getCount(), json.get("thread").get("count").asInt());
        assertEquals(0, json.get("ds").get("billing").get("numIdle").asInt());
        assertEquals(256, json.get("buffer").get("Metric").get("remaining").asInt());
        JsonNode logBuffer = json.get("buffer").get("Log");
        // Joining the two JsonNode texts gives "256/252": the configured size, and the free slots
        // left while the four pending Logs sat in the buffer.
        assertEquals("256/252", logBuffer.get("size") + "/" + logBuffer.get("remaining"));
    }
}
