/*
 * Sends traces through the kafka-rest producer, one request per message, via a KafkaRestProxy that
 * requires Basic auth, and reads them back from the broker. A second test calls HttpClientProxy
 * directly with raw bytes, with a message list, and with a wrong password. The YAML credentials
 * match those given to the proxy, so configured sends are accepted.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.message.format.Trace;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.KafkaRestProxy;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** producerType kafka-rest, one request per message, JSON bodies, Basic auth; and HttpClientProxy. */
class KafkaRestProducerTest {

    /**
     * Shared by readTree for every JSON value read back.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Started on a free port with the broker address and the credentials that the YAML repeats;
     * closed after all tests.
     */
    private static KafkaRestProxy proxy;

    @BeforeAll
    static void configure() throws Exception {
        proxy = new KafkaRestProxy(0, Broker.bootstrap(), "rest-user", "rest-secret");
        TestSupport.useYaml("""
                traceEnabled: true
                producerType: kafka-rest
                message:
                  trace: {topic: %s}
                kafka-rest:
                  server: %s
                  username: rest-user
                  password: rest-secret
                  batchSize: 1
                """.formatted(Broker.topic("R4-TRACE"), proxy.getUrl()));
    }

    @AfterAll
    static void stop() {
        proxy.close();
    }

    /**
     * Starting and at once finishing a trace is what sends it here. The trace is returned so the
     * caller can compare the traceId carried by the record.
     */
    private static Trace trace(String serviceName) {
        Trace trace = Log4xManager.client().getTrace();
        trace.setServiceName(serviceName);
        Log4xManager.client().startTrace(trace);
        Log4xManager.client().finishTrace(true);
        return trace;
    }

    @Test
    void eachTraceIsPostedAsAJsonRecordAndLandsInItsTopic() throws Exception {
        Trace first = trace("rest.first");
        Trace second = trace("rest.second");

        // With batchSize 1 each trace goes out in its own request, and the test expects them on
        // partition 0 in send order: first, then second.
        List<JsonNode> values = Broker.read(TypeMapper.getTopic("Trace"), 2).stream()
                .map(r -> readTree(r.value())).toList();
        assertEquals(first.getTraceId(), values.get(0).get("traceId").asText());
        assertEquals("rest.second", values.get(1).get("serviceName").asText());
        assertEquals(second.getTraceId(), values.get(1).get("traceId").asText());
    }

    @Test
    void httpClientProxyPostsBytesAndMessagesWithBasicAuth() throws Exception {
        String topic = Broker.topic("R4-HTTP");
        byte[] bytes = "{\"raw\":1}".getBytes(StandardCharsets.UTF_8);
        Trace trace = new Trace();
        trace.setServiceName("proxy.json");

        assertTrue(HttpClientProxy.sendKafkaRest(proxy.getUrl(), "rest-user", "rest-secret", topic, bytes));
        assertTrue(HttpClientProxy.sendKafkaRest(proxy.getUrl(), "rest-user", "rest-secret", topic, false, List.of(trace)));
        // The rejected send must return false and add nothing, which is why exactly two records
        // are read and the first holds the raw bytes.
        assertFalse(HttpClientProxy.sendKafkaRest(proxy.getUrl(), "rest-user", "wrong", topic, bytes));

        List<String> values = Broker.read(topic, 2).stream().map(r -> r.value()).toList();
        assertEquals("{\"raw\":1}", values.get(0));
        assertEquals(trace.getTraceId(), readTree(values.get(1)).get("traceId").asText());
    }

    /**
     * Turns Jackson's checked exception into an AssertionError so it can be used inside stream
     * map; the bad JSON becomes the message.
     */
    private static JsonNode readTree(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            throw new AssertionError(json, e);
        }
    }
}
