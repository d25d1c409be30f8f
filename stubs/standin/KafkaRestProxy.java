/*
 * Stand-in for a Kafka REST proxy (the HTTP front of a Kafka cluster that KafkaRestProducer and
 * HttpClientProxy post to). It takes POST /topics/{topic} with a v2 binary or json body
 * {"records":[{"value":...},...]}, checks Basic auth when given credentials, and hands each
 * record's value to the real broker with kafka-clients.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.codec.binary.Base64;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class KafkaRestProxy implements HttpHandler, AutoCloseable {

    public static final String BINARY = "application/vnd.kafka.binary.v2+json";
    public static final String JSON = "application/vnd.kafka.json.v2+json";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final KafkaProducer<byte[], byte[]> producer;
    private final String authorization;

    /** Without credentials: any request is accepted. */
    public KafkaRestProxy(int port, String bootstrapServers) throws IOException {
        this(port, bootstrapServers, null, null);
    }

    public KafkaRestProxy(int port, String bootstrapServers, String username, String password) throws IOException {
        this.authorization = username == null ? null
                : "Basic " + Base64.encodeBase64String((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        Properties props = new Properties();
        props.setProperty("bootstrap.servers", bootstrapServers);
        props.setProperty("key.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        props.setProperty("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        props.setProperty("max.block.ms", "20000");
        this.producer = new KafkaProducer<byte[], byte[]>(props);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/topics/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the producers take as their server, e.g. http://127.0.0.1:port. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (authorization != null && !authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, "{\"error_code\":40101,\"message\":\"Unauthorized\"}");
                return;
            }
            // Only POST is served here. The REST proxy also answers GET on a topic with that
            // topic's metadata, which this stub refuses with 405.
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "{\"error_code\":405,\"message\":\"HTTP 405 Method Not Allowed\"}");
                return;
            }
            String topic = ex.getRequestURI().getPath().substring("/topics/".length());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean binary = type != null && type.startsWith(BINARY);
            // Only the binary and json v2 content types are taken here. The REST proxy also
            // accepts avro, jsonschema and protobuf v2 bodies, which get 415 from this stub.
            if (topic.isEmpty() || topic.contains("/") || !(binary || (type != null && type.startsWith(JSON)))) {
                reply(ex, topic.isEmpty() || topic.contains("/") ? 404 : 415,
                        "{\"error_code\":415,\"message\":\"Unsupported topic or content type\"}");
                return;
            }
            List<byte[]> values = new ArrayList<byte[]>();
            try {
                JsonNode records = MAPPER.readTree(ex.getRequestBody()).get("records");
                if (records == null || !records.isArray()) {
                    throw new IllegalArgumentException("no records");
                }
                // A record's key and partition fields are ignored here, so each value is sent
                // without a key and placed by the producer's default partitioning. The REST proxy
                // honours both fields.
                for (JsonNode record : records) {
                    JsonNode value = record.get("value");
                    if (value == null) {
                        throw new IllegalArgumentException("record without value");
                    }
                    values.add(binary ? Base64.decodeBase64(value.textValue())
                            : MAPPER.writeValueAsBytes(value));
                }
            } catch (Exception e) {
                reply(ex, 422, "{\"error_code\":42201,\"message\":" + MAPPER.writeValueAsString(String.valueOf(e.getMessage())) + "}");
                return;
            }
            StringBuilder offsets = new StringBuilder();
            try {
                for (byte[] value : values) {
                    RecordMetadata md = producer.send(new ProducerRecord<byte[], byte[]>(topic, value)).get();
                    offsets.append(offsets.length() == 0 ? "" : ",")
                            .append("{\"partition\":").append(md.partition()).append(",\"offset\":").append(md.offset()).append('}');
                }
            } catch (Exception e) {
                reply(ex, 500, "{\"error_code\":50001,\"message\":" + MAPPER.writeValueAsString(String.valueOf(e.getMessage())) + "}");
                return;
            }
            reply(ex, 200, "{\"offsets\":[" + offsets + "]}");
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.kafka.v2+json");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @Override
    public void close() {
        server.stop(0);
        producer.close();
    }
}
