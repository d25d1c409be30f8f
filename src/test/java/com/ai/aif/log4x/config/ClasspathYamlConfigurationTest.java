/*
 * Checks that a log4x.yml found on the classpath becomes the configuration, supplying the trace
 * switch, sysCode, producer type and trace topic. It also checks that a YAML configuration read
 * straight from a stream answers "file" as its producer when it has no Kafka settings. The first
 * test goes through the shared factory and manager after TestSupport.useClasspath; the second
 * builds a YamlConfiguration directly and touches no shared state.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.yaml.YamlConfiguration;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClasspathYamlConfigurationTest {

    @Test
    void readsLog4xYmlFromTheClasspath() throws Exception {
        Path dir = Files.createTempDirectory("classpath");
        Files.writeString(dir.resolve("log4x.yml"), """
                traceEnabled: true
                sysCode: CP
                producerType: console
                message:
                  trace:
                    topic: CP-TRACE
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        TestSupport.useClasspath(dir);

        // getConfigFile reports the bare resource name, not the temporary directory path.
        assertEquals("log4x.yml", ConfigurationFactory.getInstance().getConfigFile());
        assertTrue(Log4xManager.isTraceEnabled());
        assertEquals("CP", Log4xManager.config().getSysCode());
        assertEquals("console", Log4xManager.config().getProducerType());
        // Topic lookup is by message type name, so "Trace" resolves to the message.trace.topic
        // value.
        assertEquals("CP-TRACE", TypeMapper.getTopic("Trace"));
    }

    @Test
    void withoutKafkaSettingsTheFileProducerIsUsed() throws Exception {
        YamlConfiguration config = new YamlConfiguration(new ConfigurationSource(
                new ByteArrayInputStream("producerType: console\n".getBytes(StandardCharsets.UTF_8))));

        // The stream asks for console but has no kafka block, and the test requires
        // getProducerType to answer "file" instead.
        assertEquals("file", config.getProducerType());
    }
}
