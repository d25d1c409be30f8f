/*
 * Starts log4x against a local NTP server three days ahead, closes the server, then finishes a
 * trace through the console producer and checks that its startTime, logTime and sendTime all carry
 * that offset. The server is already gone when the trace is made, so a pass shows the offset was
 * measured during start-up and kept.
 */
package com.ai.aif.log4x.common.datetime;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.manager.TraceManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import standin.NtpServer;

import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertTrue;

class NtpTimeSyncTest {

    /**
     * 3 * 24 * 3600_000 ms is 259,200,000 ms.
     */
    private static final long THREE_DAYS = 3 * 24 * 3600_000L;

    @Test
    void startingLog4xTakesTheOffsetOfTheNtpServerOnce() throws Exception {
        TraceManager client;
        try (NtpServer ntp = new NtpServer(0, THREE_DAYS)) {
            TestSupport.useYaml("""
                    traceEnabled: true
                    producerType: console
                    timeSyncEnabled: true
                    ntpServer: 127.0.0.1:%d
                    kafka:
                      default:
                        bootstrap.servers: 127.0.0.1:1
                    """.formatted(ntp.getPort()));
            // Set up before any trace is printed, so the trace's line can be found afterwards.
            TestSupport.captureConsole();
            client = Log4xManager.client();
        }
        // The server is gone: the offset was measured once, at start.
        long before = System.currentTimeMillis() + THREE_DAYS;
        Trace trace = client.getTrace();
        trace.setServiceName("svc.ntp");
        client.startTrace(trace);
        client.finishTrace(true);

        JsonNode json = new ObjectMapper().readTree(TestSupport.awaitConsoleLine("\"svc.ntp\""));
        long after = System.currentTimeMillis() + THREE_DAYS;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // logTime and sendTime are text in this pattern, parsed in the default time zone;
        // startTime is read as a number of milliseconds.
        long[] times = {json.get("startTime").asLong(), format.parse(json.get("logTime").asText()).getTime(),
                format.parse(json.get("sendTime").asText()).getTime()};
        for (long time : times) {
            // One second of slack on each side absorbs the gap between the measured offset and
            // exactly three days.
            assertTrue(time >= before - 1000 && time <= after + 1000, "times carry the offset: " + json);
        }
    }
}
