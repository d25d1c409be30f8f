/*
 * Checks that log4x.json on the classpath is read as lenient JSON and that its 'log4x.profile' key
 * selects log4x-dev.json, whose values overlay the base file. Sample ratios written as fractions
 * are accepted. reconfigure must apply the profile overlay again rather than fall back to the base
 * values.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonConfigurationTest {

    @Test
    void readsLenientLog4xJsonFromTheClasspath() throws Exception {
        Path dir = Files.createTempDirectory("classpath");
        Files.writeString(dir.resolve("log4x.json"), """
                {
                  // comments, unquoted names and single quotes are accepted
                  traceEnabled: true,
                  sysCode: 'JSON',
                  'log4x.profile': 'dev',
                  message: { trace: { sampleRatio: '1/4' } },
                  kafka: { default: { 'bootstrap.servers': '127.0.0.1:1' } }
                }
                """);
        // The profile file overrides only sysCode, so traceEnabled and the Kafka settings must
        // still come from the base file.
        Files.writeString(dir.resolve("log4x-dev.json"), "{ sysCode: 'DEV' }");
        TestSupport.useClasspath(dir);

        assertEquals("log4x.json", ConfigurationFactory.getInstance().getConfigFile());
        assertTrue(Log4xManager.isTraceEnabled());
        assertEquals("DEV", Log4xManager.config().getSysCode());
        // '1/4' is read as a fraction: 1 divided by 4 gives 0.25.
        assertEquals(0.25f, Log4xManager.config().getSampleRatio());

        ConfigurationFactory.getInstance().reconfigure();
        assertEquals("DEV", Log4xManager.config().getSysCode(), "reconfigure applies the profile file again");
    }
}
