/*
 * Checks that a log4x.profile system property makes log4x-<profile>.yml, beside the base file,
 * overlay it key by key. Overridden keys take the profile value and the others keep the base
 * value. Both reconfigure() and reconfigure(InputStream) must apply the overlay again.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProfileConfigurationTest {

    @Test
    void theProfileFileOverlaysTheBaseFile() throws Exception {
        Path base = TestSupport.useYaml("""
                traceEnabled: true
                sysCode: BASE
                channel: web
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        // resolveSibling puts the profile file in the same directory as the base file, named after
        // the profile.
        Files.writeString(base.resolveSibling("log4x-test.yml"), "sysCode: TEST\n");
        // Set before the first config() call in this test reads the configuration.
        System.setProperty("log4x.profile", "test");

        assertEquals("test", Log4xManager.config().getProfile());
        assertEquals("TEST", Log4xManager.config().getSysCode());
        assertEquals("web", Log4xManager.config().getChannel());
        assertTrue(Log4xManager.isTraceEnabled());

        ConfigurationFactory.getInstance().reconfigure();
        assertEquals("TEST", Log4xManager.config().getSysCode(), "reconfigure applies the profile file again");
        // The stream holds only the base file, yet sysCode must still be TEST, so the overlay has
        // to come from the profile and not from the stream contents.
        ConfigurationFactory.getInstance().reconfigure(Files.newInputStream(base));
        assertEquals("TEST", Log4xManager.config().getSysCode(), "and so does reconfigure from a stream");
    }
}
