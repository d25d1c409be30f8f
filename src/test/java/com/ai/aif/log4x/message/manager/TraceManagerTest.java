/*
 * Exercises the trace client with console output. A parent and child trace come out as JSON lines
 * linked by traceId and parent id, and filtered or sampled-out traces are not sent. A trace
 * context can be exported as a string and restored on another thread from the JSON, '#' and '.'
 * forms. The client is fetched once after configuration and shared by all tests, which start
 * traces with trace() and finish them innermost first.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TraceManagerTest {

    /**
     * Shared client; the tests that restore a context do so on a CompletableFuture pool thread.
     */
    private static TraceManager client;

    @BeforeAll
    static void configure() throws Exception {
        TestSupport.useYaml("""
                traceEnabled: true
                sysCode: TRC
                producerType: console
                filters: ['^secret']
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        TestSupport.captureConsole();
        client = Log4xManager.client();
    }

    /**
     * A trace taken while another is open becomes its child, with the open trace's traceId and its
     * id as pid.
     */
    private static Trace trace(String serviceName) {
        Trace trace = client.getTrace();
        trace.setServiceName(serviceName);
        client.startTrace(trace);
        return trace;
    }

    @Test
    void aTraceAndItsSubTraceReachTheConsoleAsJsonLines() throws Exception {
        Trace parent = trace("svc.parent");
        Trace child = trace("svc.child");
        // The innermost trace, the child, finishes first with true; the parent finishes with
        // false, which shows up as err 1 in its JSON.
        client.finishTrace(true);
        client.finishTrace(false);

        ObjectMapper mapper = new ObjectMapper();
        // The child finishes first, so its line is awaited first.
        JsonNode childJson = mapper.readTree(TestSupport.awaitConsoleLine("\"svc.child\""));
        JsonNode parentJson = mapper.readTree(TestSupport.awaitConsoleLine("\"svc.parent\""));
        assertEquals("Trace", parentJson.get("msgType").asText());
        assertEquals("TRC", parentJson.get("sysCode").asText());
        assertEquals(parent.getTraceId(), childJson.get("traceId").asText());
        assertEquals(parent.getId(), childJson.get("pid").asText());
        assertEquals(child.getId(), childJson.get("id").asText());
        assertEquals(1, parentJson.get("err").asInt());
    }

    @Test
    void filteredAndSampledOutTracesAreNotSent() {
        // secretOperation matches the '^secret' filter, so it is never printed.
        trace("secretOperation");
        client.finishTrace(true);
        // At 0.5 exactly one of the next two traces is kept, but which one is not fixed, so the
        // check uses exclusive or.
        Log4xManager.config().setSampleRatio("0.5");
        trace("sampled.a");
        client.finishTrace(true);
        trace("sampled.b");
        client.finishTrace(true);
        // Back to 1 so the sentinel is always sent; its line is awaited before all lines are read.
        Log4xManager.config().setSampleRatio("1");
        trace("sentinel");
        client.finishTrace(true);

        TestSupport.awaitConsoleLine("\"sentinel\"");
        String out = String.join("\n", TestSupport.consoleLines());
        assertFalse(out.contains("secretOperation"));
        assertTrue(out.contains("sampled.a") ^ out.contains("sampled.b"), "one trace in two is sampled");
    }

    @Test
    void theJsonContextStringIsReadBackInAnotherThread() throws Exception {
        Trace parent = trace("svc.remote");
        // Taken while the trace is open, so the string carries that trace's traceId and id and
        // ends with $END.
        String context = client.getTraceContextString();
        client.finishTrace(true);
        assertTrue(context.endsWith("$END"));

        Trace received = CompletableFuture.supplyAsync(() -> {
            // On a pool thread with no open trace, resetTraceContext restores the context, and the
            // next getTrace becomes its child: same traceId, with parentId equal to the sent
            // trace's id.
            client.resetTraceContext(context);
            return client.getTrace();
        }).get();

        assertEquals(parent.getTraceId(), received.getTraceId());
        assertEquals(parent.getId(), received.getParentId());
    }

    @Test
    void theHashAndDotFormsAreReadBack() throws Exception {
        TraceContext full = CompletableFuture.supplyAsync(() -> {
            // Fourteen '#' fields: traceId t14 first, cluster 7th and bizUnitId last; restoring it
            // makes the context active.
            client.resetTraceContext("t14#i14#1#sn#svc#center#cluster#web#r1#op#trans#page#biz#unit");
            return client.getTraceContext();
        }).get();
        assertEquals("t14", full.getTraceId());
        assertEquals("cluster", full.getCluster());
        assertEquals("unit", full.getBizUnitId());
        assertTrue(full.isActive());

        TraceContext nine = CompletableFuture.supplyAsync(() -> {
            // Nine fields: region is 8th (r1) and cluster is last (cluster9), so this form places
            // cluster differently from the fourteen-field one.
            client.resetTraceContext("t9#i9#1#sn#svc#center#web#r1#cluster9");
            return client.getTraceContext();
        }).get();
        assertEquals("t9", nine.getTraceId());
        assertEquals("r1", nine.getRegion());
        assertEquals("cluster9", nine.getCluster());

        Trace old = CompletableFuture.supplyAsync(() -> {
            // Dot form with four fields: traceId, id, 1 and serialNo; the next getTrace joins it
            // with traceId told and parentId iold.
            client.resetTraceContext("told.iold.1.snold");
            assertEquals("snold", client.getTraceContext().getSerialNo());
            return client.getTrace();
        }).get();
        assertEquals("told", old.getTraceId(), "the old form joins the next trace");
        assertEquals("iold", old.getParentId());
    }
}
