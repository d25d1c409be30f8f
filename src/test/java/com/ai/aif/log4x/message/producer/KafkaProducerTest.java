/*
 * Runs the shared producer tests with producerApi Scala, giving the older producer the broker
 * through metadata.broker.list in the default section.
 */
package com.ai.aif.log4x.message.producer;

import org.junit.jupiter.api.BeforeAll;

/** producerApi Scala: the older KafkaProducer against the real broker. */
class KafkaProducerTest extends KafkaProducerTests {

    @BeforeAll
    static void configure() throws Exception {
        // Retries let the first send wait out the broker creating the topic.
        useKafka("Scala", "K4S", """
                  default: {metadata.broker.list: %s, message.send.max.retries: "5", retry.backoff.ms: "300"}
                """.formatted(Broker.bootstrap()));
    }
}
