/*
 * Sends logs through the kafka-rest producer in batches, via a KafkaRestProxy in front of the real
 * broker, and reads them back from the topic. With batchSize 3 and four logs, three leave as a
 * full batch and the last only when the 300 ms flush interval passes. Masking replaces each
 * 16-digit card number before it is sent.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.KafkaRestProxy;

import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** producerType kafka-rest in batches (BatchProcessor), JSON bodies, masking. */
class KafkaRestBatchTest {

    private static KafkaRestProxy proxy;

    @BeforeAll
    static void configure() throws Exception {
        proxy = new KafkaRestProxy(0, Broker.bootstrap());
        TestSupport.useYaml("""
                logEnabled: true
                producerType: kafka-rest
                message:
                  log: {topic: %s, maskEnabled: true, mask: [{name: card, type: content, pattern: '\\d{16}'}]}
                kafka-rest:
                  server: %s
                  batchSize: 3
                  flushIntervalMs: 300
                  intervalsCheckMs: 100
                """.formatted(Broker.topic("R4B-LOG"), proxy.getUrl()));
    }

    @AfterAll
    static void stop() {
        proxy.close();
    }

    @Test
    void logsGoInBatchesOfTheSizeAndTheRestOnTheFlushInterval() {
        // The card is fifteen fixed digits followed by i, so exactly sixteen digits, which the
        // \d{16} mask matches in full.
        List<String> contents = IntStream.range(0, 4).mapToObj(i -> "{\"batch\":" + i + ",\"card\":\"622202001234567" + i + "\"}").toList();
        for (String content : contents) {
            Log log = new Log();
            log.setContent(content);
            TransporterFactory.dispatch("Log").load(log);
        }

        // Three make a full batch; the fourth only leaves on the flush interval, maybe first.
        // The content itself is read back, with the card masked.
        assertEquals(contents.stream().map(c -> c.replaceAll("\\d{16}", "*".repeat(16))).toList(),
                Broker.read(TypeMapper.getTopic("Log"), 4).stream().map(r -> r.value()).sorted().toList());
    }
}
