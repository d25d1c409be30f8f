/*
 * Locates the Kafka broker that the producer tests run against, and reads their records back from
 * it. bootstrap() gives the same address to the log4x YAML and to the reading consumer. topic()
 * makes names unique for each run. read() starts at the earliest offset of partition 0 and polls
 * until enough records have arrived.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.TestSupport;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The real broker the Kafka tests use: its address from env KAFKA_BOOTSTRAP, records read back from it. */
final class Broker {

    private Broker() {
    }

    static String bootstrap() {
        String bootstrap = System.getenv("KAFKA_BOOTSTRAP");
        if (bootstrap == null || bootstrap.isBlank()) {
            throw new AssertionError("KAFKA_BOOTSTRAP is not set: start a broker with scripts/kafka-broker.sh start");
        }
        return bootstrap;
    }

    /** A topic name of this run, so records of earlier runs on a reused broker are never read. */
    static String topic(String name) {
        // Process id plus milliseconds, so two JVMs that share a broker still get different names
        // in the same millisecond.
        return name + "-" + ProcessHandle.current().pid() + "-" + System.currentTimeMillis();
    }

    /** The first count records of the topic's partition 0, waiting up to ten seconds. */
    static List<ConsumerRecord<String, String>> read(String topic, int count) {
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", bootstrap());
        // Nothing is committed, so a later read() of the same topic again starts from the seek
        // below, and two reads of one topic each see its first records.
        props.setProperty("enable.auto.commit", "false");
        props.setProperty("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.setProperty("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        List<ConsumerRecord<String, String>> records = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            List<TopicPartition> partitions = List.of(new TopicPartition(topic, 0));
            consumer.assign(partitions);
            // Records are usually written before this consumer is assigned; without the seek,
            // Kafka's default reset to latest would skip them.
            consumer.seekToBeginning(partitions);
            TestSupport.await(() -> {
                // Records pile up over several polls and more than count may arrive. Only
                // partition 0 is read, so records on other partitions never count.
                consumer.poll(200).forEach(records::add);
                return records.size() >= count;
            });
        }
        // Drops the surplus, so callers always get exactly count records, oldest first.
        return records.subList(0, count);
    }
}
