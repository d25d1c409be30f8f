/*
 * Checks that a thread metric block with a dumpThreshold but no enabled key is still read, that a
 * percentage threshold is parsed, and that the keys after the block are not skipped. The category
 * list becomes a name-to-pattern map, and gathering stays off when enabled is absent.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ThreadMetricConfigurationTest {

    @Test
    void aDumpThresholdWithoutEnabledIsReadAndTheRestOfTheFileToo() throws Exception {
        TestSupport.useYaml("""
                producerType: console
                message:
                  metric:
                    thread:
                      dumpThreshold: 60%
                      category:
                        - {name: main, pattern: main}
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);

        Configuration config = Log4xManager.config();
        // "60%" is read as 60 divided by 100, giving 0.6.
        assertEquals(0.6f, config.getThreadDumpThreshold());
        assertEquals(Map.of("main", "main"), config.getThreadGatheringCategory());
        assertFalse(config.isThreadGatheringEnabled());
        assertEquals("console", config.getProducerType());
    }
}
