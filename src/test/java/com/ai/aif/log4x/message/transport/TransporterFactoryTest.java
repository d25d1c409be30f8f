package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.RawMsg;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class TransporterFactoryTest {

    @BeforeAll
    static void configure() throws Exception {
        TestSupport.useYaml("""
                logEnabled: true
                producerType: console
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                """);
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
        assertSame(TransporterFactory.dispatch("Log"), TransporterFactory.dispatch("Log"));
    }
}
