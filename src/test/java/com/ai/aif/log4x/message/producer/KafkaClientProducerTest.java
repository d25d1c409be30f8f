/*
 * Runs the shared producer tests with producerApi Java and checks how per-type Kafka settings
 * merge with the default section. The default section gives the broker address and acks 1, trace
 * overrides only acks, and metric names servers of its own, which the kafka.metric system property
 * replaces.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.Log4xManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** producerApi Java: KafkaClientProducer against the real broker. */
class KafkaClientProducerTest extends KafkaProducerTests {

    @BeforeAll
    static void configure() throws Exception {
        // The trace broker names no servers of its own; the metric broker's are replaced by -Dkafka.metric.
        System.setProperty("kafka.metric", Broker.bootstrap());
        // The property must be set before useKafka loads the configuration, or metric would keep
        // the servers written in its YAML.
        useKafka("Java", "K4J", """
                  default: {bootstrap.servers: %s, acks: "1"}
                  trace: {acks: all}
                  metric: {bootstrap.servers: "127.0.0.1:1"}
                """.formatted(Broker.bootstrap()));
    }

    @Test
    void perTypeBrokerSettingsInheritTheDefault() {
        // Trace gets its servers from default yet keeps its own acks; default keeps acks 1; metric
        // reads back the broker address, not its YAML value.
        Map<String, Properties> brokers = Log4xManager.config().getMessageBrokerMap();
        assertEquals(Broker.bootstrap(), brokers.get("trace").getProperty("bootstrap.servers"));
        assertEquals("all", brokers.get("trace").getProperty("acks"));
        assertEquals("1", brokers.get("default").getProperty("acks"));
        assertEquals(Broker.bootstrap(), brokers.get("metric").getProperty("bootstrap.servers"));
    }
}
