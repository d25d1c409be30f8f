package com.ai.aif.log4x.client;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** failurePolicy file: what a kafka-rest producer aimed at a closed port can't send is kept on disk. */
class FailurePolicyTest {

    private static Path dataDir;

    @BeforeAll
    static void configure() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        dataDir = Files.createTempDirectory("log4x-failure");
        TestSupport.useYaml("""
                producerType: kafka-rest
                kafka-rest:
                  server: http://127.0.0.1:%d
                  batchSize: 1
                file:
                  dataDir: %s
                  fileNamePattern: plain
                message:
                  log: {failurePolicy: file}
                """.formatted(closedPort, dataDir));
    }

    @Test
    void aMessageThatCannotBeSentGoesToTheFailureFolder() throws Exception {
        Log log = new Log();
        log.setContent("{\"unsent\":1}");
        TransporterFactory.dispatch("Log").load(log);
        Path failed = dataDir.resolve("failure/Log/Log.log");
        TestSupport.await(() -> failed.toFile().length() > 0);
        assertEquals("{\"unsent\":1}", Files.readString(failed).trim());
    }
}
