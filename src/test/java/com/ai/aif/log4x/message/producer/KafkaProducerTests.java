/*
 * Holds the end-to-end check that both producer APIs share: a trace, a log and a metric are sent
 * through log4x and read back from the broker. Subclasses call useKafka from their own @BeforeAll,
 * which writes the YAML with fresh topic names plus their kafka section. The test then looks each
 * topic up through TypeMapper instead of repeating the names.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** What both producer APIs must do; each subclass picks its API and topics before log4x starts. */
abstract class KafkaProducerTests {

    /**
     * The kafka text is appended right after "kafka:", so it must be indented as that key's
     * children. The prefix keeps the topics of the two APIs apart.
     */
    static void useKafka(String api, String prefix, String kafka) throws Exception {
        TestSupport.useYaml("""
                traceEnabled: true
                producerType: kafka
                producerApi: %s
                message:
                  trace: {topic: %s, partitioningByKey: true}
                  log: {topic: %s}
                  metric: {topic: %s}
                kafka:
                """.formatted(api, Broker.topic(prefix + "-TRACE"), Broker.topic(prefix + "-LOG"),
                Broker.topic(prefix + "-METRIC")) + kafka);
    }

    @Test
    void aTraceALogAndAMetricLandInTheTopicsOfTheirTypes() throws Exception {
        Trace trace = Log4xManager.client().getTrace();
        trace.setServiceName("kafka.service");
        Log4xManager.client().startTrace(trace);
        Log4xManager.client().finishTrace(true);
        Log log = new Log();
        log.setContent("{\"token\":\"" + UUID.randomUUID() + "\"}");
        // Nothing here waits for delivery; the reads below poll until the records arrive.
        TransporterFactory.dispatch("Log").load(log);
        TransporterFactory.dispatch("Metric").load(Metric.heartbeat());

        // The topics are new in this run, so the first record of each is this test's.
        // partitioningByKey makes the traceId the record key.
        ConsumerRecord<String, String> traceRecord = Broker.read(TypeMapper.getTopic("Trace"), 1).get(0);
        assertEquals(trace.getTraceId(), traceRecord.key(), "partitioningByKey: the key is the traceId");
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(trace.getTraceId(), mapper.readTree(traceRecord.value()).get("traceId").asText());
        assertEquals(log.getContent(), Broker.read(TypeMapper.getTopic("Log"), 1).get(0).value());
        String metric = Broker.read(TypeMapper.getTopic("Metric"), 1).get(0).value();
        assertEquals("Metric", mapper.readTree(metric).get("msgType").asText());
    }
}
