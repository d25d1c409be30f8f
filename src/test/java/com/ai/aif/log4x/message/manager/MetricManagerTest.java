/*
 * Checks the metric heartbeat. With metricEnabled and a one-second interval, a Metric JSON line
 * reaches the console each second, carrying gc counts, heap usage, per-category thread counts with
 * stacks, and connection counts for each registered AppFrame data source. Setup starts one busy
 * thread and two waiting threads with known names, registers an H2 pool as "orders", requests a
 * full collection, and waits for the first Metric line. Tests find lines with awaitMetric and
 * share the threads, the pool and the dump threshold; one test changes the threshold and then
 * restores it.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.jvm.Threading;
import com.ai.appframe2.complex.datasource.DataSourceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The heartbeat that starting log4x starts: one Metric line per second on the console, with gc,
 * heap, the configured thread categories and the AppFrame pools.
 */
class MetricManagerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Released in stop so the two waiting threads can end.
     */
    private static final CountDownLatch STOP = new CountDownLatch(1);
    /**
     * volatile so the spinning thread sees the change that stop makes from another thread.
     */
    private static volatile boolean running = true;
    /**
     * DBCP pool registered with DataSourceFactory; its connection counts appear in the ds section
     * of each Metric line.
     */
    private static final BasicDataSource POOL = new BasicDataSource();

    @BeforeAll
    static void configure() throws Exception {
        // Categories: run matches t5-run-1; half matches t5-run-1 and t5-wait-1; wait matches both
        // wait threads; none matches no thread.
        TestSupport.useYaml("""
                metricEnabled: true
                producerType: console
                message:
                  metric:
                    timeInterval: 1
                    thread:
                      enabled: true
                      dumpThreshold: 0.5
                      category:
                        - {name: run, pattern: 't5-run-.*'}
                        - {name: half, pattern: 't5-(run|wait)-1'}
                        - {name: wait, pattern: 't5-wait-.*'}
                        - {name: none, pattern: 'no-such-thread'}
                    dataSource:
                      enabled: true
                      type: appframe
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        TestSupport.captureConsole();
        // Busy-spins so the thread stays RUNNABLE whenever a snapshot is taken.
        start("t5-run-1", () -> {
            while (running) {
                Thread.onSpinWait();
            }
        });
        for (String name : new String[] {"t5-wait-1", "t5-wait-2"}) {
            // Blocks on the latch, so each of these threads sits in WAITING.
            start(name, () -> {
                try {
                    STOP.await();
                } catch (InterruptedException ignored) {
                    // ends the thread
                }
            });
        }
        POOL.setDriverClassName("org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive when its last connection closes.
        POOL.setUrl("jdbc:h2:mem:issue5;DB_CLOSE_DELAY=-1");
        DataSourceFactory.registerDataSource("orders", POOL);
        // Requested before start so the first Metric line can show a full collection count of at
        // least 1.
        System.gc();
        // Waits until both wait threads are parked, so the first snapshot counts them as not
        // runnable.
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("t5-wait-")).allMatch(t -> t.getState() == Thread.State.WAITING));
        // Reads the configuration only once the threads and the pool exist, then waits for a first
        // Metric line before any test runs.
        Log4xManager.config();
        awaitMetric(m -> true);
    }

    @AfterAll
    static void stop() throws Exception {
        // Ends the spin loop and releases the latch, letting all three threads finish.
        running = false;
        STOP.countDown();
        POOL.close();
    }

    /**
     * Daemon threads, so a thread left running cannot keep the test JVM alive.
     */
    private static void start(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** The first whole Metric line on the console that passes the check, waiting up to ten seconds. */
    private static JsonNode awaitMetric(Predicate<JsonNode> check) {
        // One-element array so the lambda can hand back the match, which a local variable captured
        // by the lambda could not.
        JsonNode[] found = new JsonNode[1];
        TestSupport.await(() -> {
            // Every check scans all captured lines from the start, so the earliest passing line is
            // the one returned.
            for (String line : TestSupport.consoleLines()) {
                // Cheap substring test first, so only Metric lines are parsed.
                if (line.contains("\"msgType\":\"Metric\"")) {
                    try {
                        JsonNode node = MAPPER.readTree(line);
                        if (check.test(node)) {
                            found[0] = node;
                            return true;
                        }
                    } catch (IOException e) {
                        // the last line may still be being written
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    void theHeartbeatSendsGcHeapAndThreadCategoriesEverySecond() {
        JsonNode first = awaitMetric(m -> true);
        // Finds a line with a later time than the first, then one later than that. The gap between
        // the last two must lie in 900 to 1499: times 2000 and 3010, for example, give 1010.
        long second = awaitMetric(m -> m.get("time").asLong() > first.get("time").asLong()).get("time").asLong();
        long gap = awaitMetric(m -> m.get("time").asLong() > second).get("time").asLong() - second;
        assertTrue(gap >= 900 && gap < 1500, "one second apart: " + gap);

        // fgc counts full collections, and the System.gc call in setup makes it at least 1.
        assertTrue(first.get("gc").get("fgc").asLong() >= 1, "the System.gc() before start is a full collection");
        JsonNode heap = first.get("heap");
        assertTrue(heap.get("used").asLong() > 0 && heap.get("committed").asLong() >= heap.get("used").asLong());
        // The reported max must equal the JVM's current heap maximum.
        assertEquals(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(), heap.get("max").asLong());

        Map<String, JsonNode> threads = new HashMap<>();
        first.get("thread").forEach(t -> threads.put(t.get("name").asText(), t));
        // All four configured categories appear, including none, which matches no thread.
        assertEquals(List.of("half", "none", "run", "wait"), threads.keySet().stream().sorted().toList());
        // run: 1 thread, 1 runnable; a share of 1/1 = 1.0 reaches 0.5, so its one stack is taken.
        assertEquals("1/1/1", counts(threads.get("run")));
        // half: t5-run-1 and t5-wait-1 with 1 runnable; a share of 1/2 = 0.5 reaches the 0.5
        // threshold, so both stacks are taken.
        assertEquals("2/1/2", counts(threads.get("half")));
        // wait: two threads and none runnable; a share of 0/2 = 0 is below 0.5, so no stacks are
        // taken.
        assertEquals("2/0/0", counts(threads.get("wait")));
        assertEquals("0/0/0", counts(threads.get("none")));
        // Each stack text starts with the quoted thread name and its state, followed by
        // tab-indented frames.
        assertTrue(threads.get("run").get("stacks").get(0).asText().startsWith("\"t5-run-1\" RUNNABLE\n\tat "));
    }

    /** count/runnable/number of stacks. */
    private static String counts(JsonNode category) {
        return category.get("count").asInt() + "/" + category.get("runnable").asInt() + "/" + category.get("stacks").size();
    }

    @Test
    void stacksAreTakenWhenTheRunnableShareReachesTheThreshold() {
        try {
            // At 0.6, run's share of 1.0 still qualifies but half's share of 0.5 no longer does;
            // each getThreading call is expected to use the current threshold.
            Log4xManager.config().setThreadDumpThreshold("0.6");
            Map<String, Threading> categories = Threading.getThreading().getThreadingMap();
            assertEquals(1, categories.get("run").getStacks().size(), "1 of 1 runnable");
            assertEquals(0, categories.get("half").getStacks().size(), "1 of 2 runnable");
            // At 0.0 even wait's share of 0 reaches the threshold, so both of its stacks are
            // taken.
            Log4xManager.config().setThreadDumpThreshold("0.0");
            categories = Threading.getThreading().getThreadingMap();
            assertEquals(2, categories.get("wait").getStacks().size(), "0 of 2 runnable");
        } finally {
            // Restores the YAML value, so the heartbeat test still sees 0.5 whatever order the
            // tests run in.
            Log4xManager.config().setThreadDumpThreshold("0.5");
        }
    }

    @Test
    void theHeartbeatShowsTheActiveAndIdleConnectionsOfEachPool() throws Exception {
        List<Connection> taken = new ArrayList<>();
        // Three connections are borrowed and one is closed back into the pool, leaving 2 active
        // and 1 idle.
        for (int i = 0; i < 3; i++) {
            taken.add(POOL.getConnection());
        }
        taken.remove(0).close();

        // Waits for a line whose single pool shows 2 active, since earlier lines may come from
        // before the borrow.
        JsonNode metric = awaitMetric(m -> m.get("ds").size() == 1 && m.get("ds").get(0).get("active").asInt() == 2);
        JsonNode orders = metric.get("ds").get(0);
        assertEquals("orders", orders.get("name").asText());
        assertEquals(1, orders.get("idle").asInt());
        assertEquals(3, orders.get("maxActive").asInt());
        // Returned so the pool is idle again for any later test.
        for (Connection connection : taken) {
            connection.close();
        }
    }
}
