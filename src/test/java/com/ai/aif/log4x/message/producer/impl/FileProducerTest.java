/*
 * Writes messages with producerType file, each type to dataDir/<type>/<type>.log, and reads those
 * files back to check line order and masking. Mask rules are per message kind: trace rules name a
 * section (rpc, spec, ext) and an entry in it, while the Log and Audit rules apply to content.
 * Custom type Plain has no maskEnabled, so its text passes through unchanged.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.RawMsg;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** producerType file without a date pattern: FileProducer, and DataMask in what it writes. */
class FileProducerTest {

    private static Path dataDir;

    @BeforeAll
    static void configure() throws Exception {
        dataDir = Files.createTempDirectory("log4x-file");
        TestSupport.useYaml("""
                producerType: file
                file:
                  dataDir: %s
                  fileNamePattern: plain
                message:
                  trace:
                    maskEnabled: true
                    mask:
                      - {name: reqBody, type: rpc, pattern: '\\d{16}'}
                      - {name: sql, type: spec, pattern: 'pwd=\\w+'}
                      - {name: phone, type: ext, pattern: '\\d{4}$'}
                  log:
                    maskEnabled: true
                    mask: [{name: card, type: content, pattern: '\\d{16}'}]
                  custom:
                    - name: Audit
                      topic: audit
                      maskEnabled: true
                      mask: [{name: key, type: content, pattern: 'secret\\w*'}]
                    - {name: Plain, topic: plain}
                """.formatted(dataDir));
    }

    /**
     * A missing file reads as no lines, which lets await poll before the first write has created
     * it.
     */
    static List<String> lines(String type) {
        Path file = dataDir.resolve(type).resolve(type + ".log");
        try {
            return Files.exists(file) ? Files.readAllLines(file) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void eachMessageIsOneLineInTheFileOfItsType() {
        List<String> sent = List.of("{\"n\":1}", "{\"n\":2}");
        for (String content : sent) {
            Log log = new Log();
            log.setContent(content);
            TransporterFactory.dispatch("Log").load(log);
        }
        TestSupport.await(() -> lines("Log").containsAll(sent));
        List<String> lines = lines("Log");
        // The other test may have written to Log.log first, so the check finds the first message
        // and expects the second right after it.
        int first = lines.indexOf(sent.get(0));
        assertEquals(sent, lines.subList(first, first + 2));
    }

    @Test
    void configuredPatternsAreMaskedPerMessageKind() throws Exception {
        Trace trace = new Trace();
        trace.setReqBody("card 6222020012345678 paid");
        trace.setSql("login pwd=abc1 ok");
        trace.addData("phone", "13812345678");
        trace.setRespBody("6222020012345678");
        TransporterFactory.dispatch("Trace").load(trace);
        TransporterFactory.dispatch("Audit").load(new RawMsg("Audit", "{\"k\":\"secret42 6222020012345678\"}"));
        TransporterFactory.dispatch("Plain").load(new RawMsg("Plain", "{\"k\":\"secret42 6222020012345678\"}"));
        Log log = new Log();
        // The log mask has only the card rule, so "secret" stays while the sixteen digits become
        // asterisks.
        log.setContent("{\"card\":\"6222020012345678\",\"k\":\"secret\"}");
        TransporterFactory.dispatch("Log").load(log);

        // Waits for the masked log line itself rather than a line count, because Log.log may
        // already hold the other test's lines.
        TestSupport.await(() -> lines("Trace").size() == 1 && lines("Audit").size() == 1
                && lines("Plain").size() == 1 && lines("Log").contains("{\"card\":\"****************\",\"k\":\"secret\"}"));
        JsonNode json = new ObjectMapper().readTree(lines("Trace").get(0));
        // The sixteen-digit run inside the text becomes sixteen asterisks, and the words around it
        // stay.
        assertEquals("card **************** paid", json.at("/rpc/reqBody").asText());
        assertEquals("6222020012345678", json.at("/rpc/respBody").asText(), "only the named entry is masked");
        // 'pwd=\w+' matches "pwd=abc1", eight characters, which become eight asterisks.
        assertEquals("login ******** ok", json.at("/spec/sql").asText());
        // '\d{4}$' is anchored at the end, so only the last four of the eleven digits are masked.
        assertEquals("1381234****", json.at("/ext/phone").asText());
        // 'secret\w*' takes "secret42", eight characters; the card number stays because Audit's
        // only rule is its own.
        assertEquals("{\"k\":\"******** 6222020012345678\"}", lines("Audit").get(0));
        assertEquals("{\"k\":\"secret42 6222020012345678\"}", lines("Plain").get(0),
                "a custom message without maskEnabled is not masked by the log masks");
    }
}
