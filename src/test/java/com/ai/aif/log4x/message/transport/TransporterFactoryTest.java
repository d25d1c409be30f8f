/*
 * Sends messages with producerType console and reads them back from captured standard output. A
 * ring buffer of two lets the second test fill it: holding System.out blocks the console consumer.
 * Trace's bufferFullPolicy file-resend then spills further traces to dataDir/buffer/Trace, and the
 * 200 ms check later resends them and removes the file.
 */
package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.RawMsg;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransporterFactoryTest {

    private static Path dataDir;

    @BeforeAll
    static void configure() throws Exception {
        dataDir = Files.createTempDirectory("log4x-console");
        TestSupport.useYaml("""
                logEnabled: true
                producerType: console
                localBufferSize: 2
                producerIntervalsCheckMs: 200
                file: {dataDir: %s}
                message:
                  trace: {bufferFullPolicy: file-resend}
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """.formatted(dataDir));
        // Capturing starts once, after configuration and before any test prints.
        TestSupport.captureConsole();
    }

    @Test
    void aLogAndARawMessageAreSentThroughTheirTransport() {
        Log log = new Log();
        log.setContent("{\"event\":\"log-line-1\"}");
        TransporterFactory.dispatch("Log").load(log);
        TransporterFactory.dispatch("Raw").load(new RawMsg("raw-line-1"));

        assertEquals("{\"event\":\"log-line-1\"}", TestSupport.awaitConsoleLine("log-line-1"));
        assertEquals("raw-line-1", TestSupport.awaitConsoleLine("raw-line-1"));
        // dispatch returns the same transporter for a type each time, so callers may look it up
        // for every message.
        assertSame(TransporterFactory.dispatch("Log"), TransporterFactory.dispatch("Log"));
    }

    @Test
    void whatTheFullBufferSpillsIsPrintedWhenResent() {
        Path spilled = dataDir.resolve("buffer/Trace/Trace.log");
        // Holding the console stops the consumer, so the ring buffer of two fills.
        synchronized (System.out) {
            for (int i = 0; i < 4; i++) {
                Trace trace = new Trace();
                trace.setServiceName("spill." + i);
                TransporterFactory.dispatch("Trace").load(trace);
            }
            // The spill file exists while the lock is still held, so the overflow was written
            // without the consumer's help.
            assertTrue(Files.exists(spilled));
        }
        // Waiting first for the last trace's line and then for the spill file to vanish shows the
        // spilled traces were resent and the file cleared.
        TestSupport.awaitConsoleLine("\"spill.3\"");
        TestSupport.await(() -> !Files.exists(spilled));
    }
}
