/*
 * Checks the fallback when log4x.use.amber is on but amber.config.dir names a folder that does not
 * exist: the factory is a YamlConfigurationFactory and the local file from useYaml is loaded.
 */
package com.ai.aif.log4x.config.amber;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.yaml.YamlConfigurationFactory;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class AmberUnreachableTest {

    @Test
    void withoutTheAmberFolderTheLocalYamlIsUsed() throws Exception {
        Path yaml = TestSupport.useYaml("sysCode: LOCAL\n");
        // The temporary directory exists, but its "missing" child is never created, so the
        // configured folder is absent.
        System.setProperty("amber.config.dir", Files.createTempDirectory("amber").resolve("missing").toString());
        System.setProperty("log4x.use.amber", "true");

        assertInstanceOf(YamlConfigurationFactory.class, ConfigurationFactory.getInstance());
        assertEquals(yaml.toString(), ConfigurationFactory.getInstance().getConfigFile());
        assertEquals("LOCAL", Log4xManager.config().getSysCode());
    }
}
