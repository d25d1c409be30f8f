/*
 * Checks that reconfigure rereads the file loaded at start and that every consumer sees the new
 * values: the configuration, the type-to-topic map and the trace client's service filters.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReconfigureTest {

    /**
     * Kafka block appended to both versions of the file, so only sysCode, filters and the topic
     * differ between them.
     */
    private static final String KAFKA = "kafka:\n  default:\n    bootstrap.servers: 127.0.0.1:1\n";

    @Test
    void reconfigureTakesTheChangedFile() throws Exception {
        Path file = TestSupport.useYaml("traceEnabled: true\nsysCode: BEFORE\n" + KAFKA);
        assertEquals("BEFORE", Log4xManager.config().getSysCode());

        // Rewrites the same path in place; reconfigure takes no argument, so it must reload from
        // the file it remembers.
        Files.writeString(file, "traceEnabled: true\nsysCode: AFTER\nfilters: ['^hidden']\n"
                + "message:\n  trace:\n    topic: NEW-TOPIC\n" + KAFKA);
        ConfigurationFactory.getInstance().reconfigure();

        assertEquals("AFTER", Log4xManager.config().getSysCode());
        assertEquals("NEW-TOPIC", TypeMapper.getTopic("Trace"));
        Trace trace = Log4xManager.client().getTrace();
        trace.setServiceName("hiddenService");
        Log4xManager.client().startTrace(trace);
        // '^hidden' matches hiddenService as a pattern anchored at the start; a sample flag of -1
        // shows the trace was filtered.
        assertEquals(-1, trace.getSampleFlag(), "the new filter applies to the trace client");
    }
}
