/*
 * Checks that when both a classpath log4x.yml and a file set up by TestSupport.useYaml exist, the
 * latter is loaded. getConfigFile reports its full path, and its values, not the classpath ones,
 * reach the configuration.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class YamlFilePathConfigurationTest {

    @Test
    void theFileNamedByTheSystemPropertyWinsOverTheClasspath() throws Exception {
        Path classpath = Files.createTempDirectory("classpath");
        Files.writeString(classpath.resolve("log4x.yml"), "sysCode: FROM-CLASSPATH\n");
        // The classpath file carries a different sysCode, so the assertions show which of the two
        // sources was read.
        TestSupport.useClasspath(classpath);
        Path file = TestSupport.useYaml("""
                sysCode: FROM-FILE
                applicationName: app-from-file
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);

        assertEquals(file.toString(), ConfigurationFactory.getInstance().getConfigFile());
        assertEquals("FROM-FILE", Log4xManager.config().getSysCode());
        assertEquals("app-from-file", Log4xManager.config().getApplicationName());
    }
}
