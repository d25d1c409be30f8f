package com.ai.aif.log4x.client;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A kafka-rest producer aimed at a small in-test proxy that can hold, refuse or take requests:
 * the buffer-full, failure (file-resend) and backup policies, and the resend of their files.
 */
class FileResendTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** Record values the proxy took (answered 200), decoded. */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static volatile boolean failing;
    private static volatile String poison = "\u0000";
    private static volatile CountDownLatch gate;
    private static HttpServer proxy;
    private static Path dataDir;

    @BeforeAll
    static void configure() throws Exception {
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/topics/", exchange -> {
            CountDownLatch held = gate;
            try {
                if (held != null) {
                    held.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            List<String> values = new ArrayList<>();
            for (JsonNode record : MAPPER.readTree(exchange.getRequestBody()).get("records")) {
                values.add(new String(Base64.getDecoder().decode(record.get("value").asText()), StandardCharsets.UTF_8));
            }
            boolean ok = !failing && values.stream().noneMatch(v -> v.contains(poison));
            if (ok) {
                received.addAll(values);
            }
            byte[] body = (ok ? "{}" : "refused").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        dataDir = Files.createTempDirectory("log4x-resend");
        TestSupport.useYaml("""
                producerType: kafka-rest
                localBufferSize: 2
                producerIntervalsCheckMs: 200
                fileSpoolSize: 1
                kafka-rest:
                  server: http://127.0.0.1:%d
                  batchSize: 1
                  base64Enabled: true
                file:
                  dataDir: %s
                message:
                  trace: {bufferFullPolicy: file-resend, failurePolicy: file-resend}
                  log: {backupPolicy: file, failurePolicy: file-resend}
                """.formatted(proxy.getAddress().getPort(), dataDir));
    }

    @AfterAll
    static void stop() {
        proxy.stop(0);
    }

    private static List<String> lines(String... path) {
        Path file = dataDir.resolve(Path.of("", path));
        try {
            return Files.exists(file) ? Files.readAllLines(file) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Trace trace(String serviceName) {
        Trace trace = new Trace();
        trace.setServiceName(serviceName);
        TransporterFactory.dispatch("Trace").load(trace);
        return trace;
    }

    private static void log(String content) {
        Log log = new Log();
        log.setContent(content);
        TransporterFactory.dispatch("Log").load(log);
    }

    private static String receivedWith(String... parts) {
        return received.stream().filter(v -> List.of(parts).stream().allMatch(v::contains)).findFirst().orElse(null);
    }

    private static long receivedCount(String... parts) {
        return received.stream().filter(v -> List.of(parts).stream().allMatch(v::contains)).count();
    }

    @Test
    void whatTheFullBufferCannotTakeIsSpilledAndResentOrDiscarded() {
        for (String round : List.of("a", "b")) {
            gate = new CountDownLatch(1);
            for (int i = 0; i < 4; i++) {
                trace("spill-" + round + i);
                log("{\"drop\":\"" + round + i + "\"}");
            }
            List<String> spilled = lines("buffer", "Trace", "Trace.log");
            assertEquals(2, spilled.size(), "two held in the ring buffer of two, two spilled in round " + round);
            assertTrue(spilled.get(0).contains("spill-" + round + 2) && spilled.get(1).contains("spill-" + round + 3));
            assertFalse(Files.exists(dataDir.resolve("buffer").resolve("Log")), "discard writes nothing");

            gate.countDown();
            gate = null;
            TestSupport.await(() -> receivedWith("spill-" + round + 2) != null && receivedWith("spill-" + round + 3) != null);
            TestSupport.await(() -> !Files.exists(dataDir.resolve("buffer/Trace/Trace.log")));
            assertTrue(receivedWith("spill-" + round + 0) != null && receivedWith("{\"drop\":\"" + round + 1) != null);
            assertTrue(receivedWith("{\"drop\":\"" + round + 2) == null && receivedWith("{\"drop\":\"" + round + 3) == null);
        }
    }

    @Test
    void failedMessagesAreResentOnceTheProxyTakesMessagesAgain() throws Exception {
        failing = true;
        Trace again = trace("svc.again");
        trace("svc.back");
        log("{\"failed\":1}");
        TestSupport.await(() -> lines("failure", "Trace", "Trace.log").size() == 2
                && lines("failure", "Log", "Log.log").size() == 1);
        String stored = MAPPER.readTree(lines("failure", "Trace", "Trace.log").get(1)).get("sendTime").asText();

        poison = "svc.again";
        failing = false;
        trace("svc.wake");
        log("{\"wake\":1}");
        TestSupport.await(() -> !Files.exists(dataDir.resolve("failure/Trace/Trace.log"))
                && !Files.exists(dataDir.resolve("failure/Log/Log.log")));
        assertEquals(1, receivedCount("svc.back"), "the line after the refused one is sent once");
        assertEquals(1, receivedCount("AuditMonitor", again.getTraceId()), "the refused line is reported once");
        assertEquals(1, receivedCount("{\"failed\":1}"));
        assertNotEquals(stored, MAPPER.readTree(receivedWith("svc.back")).get("sendTime").asText(), "sendTime is the resend time");
        assertEquals("refused", MAPPER.readTree(receivedWith("AuditMonitor")).get("message").asText());
        poison = "\u0000";
    }

    @Test
    void everyMessageSentIsAlsoBackedUpWithTheDefaultPattern() {
        log("{\"backup\":1}");
        TestSupport.await(() -> receivedWith("{\"backup\":1}") != null);
        assertTrue(lines("backup", "Log", "Log.log").contains("{\"backup\":1}"));
    }
}
