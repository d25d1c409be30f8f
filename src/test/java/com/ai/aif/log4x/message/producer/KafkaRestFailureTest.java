/*
 * Checks what happens when nothing listens at the kafka-rest server address. A log configured with
 * failurePolicy file must be written under dataDir/failure/Log, and the producer must then report
 * itself unreachable. A free port is found by opening and closing a server socket, so requests to
 * it are refused.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.producer.impl.KafkaRestProducer;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.ai.aif.log4x.util.Charsets;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** producerType kafka-rest with the proxy down: failurePolicy file keeps the messages. */
class KafkaRestFailureTest {

    @Test
    void withTheProxyDownTheProducerIsUnreachableAndTheLogGoesToTheFailureFile() throws Exception {
        int closedPort;
        // The socket closes at the end of the try, leaving a port that was free a moment ago and
        // now has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Path dataDir = Files.createTempDirectory("log4x-data");
        // batchSize 1 sends each log at once, so the failure shows up without waiting on a flush
        // interval.
        TestSupport.useYaml("""
                logEnabled: true
                producerType: kafka-rest
                file: {dataDir: %s}
                message:
                  log: {topic: R4F-LOG, failurePolicy: file}
                kafka-rest: {server: "http://127.0.0.1:%d", batchSize: 1}
                """.formatted(dataDir, closedPort));

        Log log = new Log();
        log.setContent("{\"kept\":\"on-failure\"}");
        TransporterFactory.dispatch("Log").load(log);

        Path failure = dataDir.resolve("failure").resolve("Log");
        TestSupport.await(() -> contains(failure, "{\"kept\":\"on-failure\"}"));
        assertFalse(KafkaRestProducer.getKafkaProducer("Log", null, null, Charsets.UTF_8).isReachable());
    }

    /**
     * Polled by await. A missing directory or an unreadable file counts as not yet found rather
     * than failing the test, since the failure directory appears only after a send has failed.
     */
    private static boolean contains(Path dir, String line) {
        try (Stream<Path> files = Files.exists(dir) ? Files.list(dir) : Stream.empty()) {
            return files.anyMatch(f -> {
                try {
                    return Files.readAllLines(f).contains(line);
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException e) {
            return false;
        }
    }
}
