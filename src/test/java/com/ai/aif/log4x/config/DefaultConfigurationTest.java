/*
 * Checks the state log4x reaches when no configuration file is found: no config file name, tracing
 * off, a console producer, a local buffer of 4096, and a client whose getTrace answers a null
 * trace. Plain messages still map to the default message topic.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DefaultConfigurationTest {

    @Test
    void withoutAnyFileTheDefaultsApplyAndTracingIsOff() {
        assertNull(ConfigurationFactory.getInstance().getConfigFile());
        assertFalse(Log4xManager.isTraceEnabled());
        assertEquals("console", Log4xManager.config().getProducerType());
        assertEquals(4096, Log4xManager.config().getLocalBufferSize());
        // With tracing off the client still hands out a trace, but one whose isNull is true.
        assertTrue(Log4xManager.client().getTrace().isNull());
        assertEquals("LOG4X-MSG-TOPIC", TypeMapper.getTopic("Message"), "a plain message goes to the message topic");
    }
}
