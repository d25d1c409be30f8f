/*
 * Checks that setting log4x.use.amber together with an amber.config.dir that holds log4x.yaml
 * makes ConfigurationFactory.getInstance return an AmberConfigurationFactory. Its
 * AmberConfiguration outranks the local YAML file. Every value read afterwards must come from the
 * amber folder: the trace switch, sysCode, producer type and the trace topic. getConfigFile
 * reports the bare name log4x.yaml.
 */
package com.ai.aif.log4x.config.amber;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.TypeMapper;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AmberConfigurationTest {

    @Test
    void theYamlServedByAmberWinsOverTheLocalFile() throws Exception {
        TestSupport.useYaml("sysCode: LOCAL\n");
        Path amber = Files.createTempDirectory("amber");
        // The amber file uses the .yaml extension, unlike the .yml used for the local file.
        Files.writeString(amber.resolve("log4x.yaml"), """
                traceEnabled: true
                sysCode: AMBER
                producerType: console
                message:
                  trace:
                    topic: AMBER-TRACE
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
        // Both properties are set after useYaml but before the first getInstance call, so they are
        // present when the factory is chosen.
        System.setProperty("amber.config.dir", amber.toString());
        System.setProperty("log4x.use.amber", "true");

        assertInstanceOf(AmberConfigurationFactory.class, ConfigurationFactory.getInstance());
        assertInstanceOf(AmberConfiguration.class, Log4xManager.config());
        assertEquals("log4x.yaml", ConfigurationFactory.getInstance().getConfigFile());
        assertTrue(Log4xManager.isTraceEnabled());
        assertEquals("AMBER", Log4xManager.config().getSysCode());
        assertEquals("console", Log4xManager.config().getProducerType());
        assertEquals("AMBER-TRACE", TypeMapper.getTopic("Trace"));
    }
}
