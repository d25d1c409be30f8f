/*
 * Checks application registration against a local RegisterServer configured with IP-to-area
 * entries. The first trace of each probe type registers its application once, and the server's
 * answer sets ipAreaConfigChanged. Later traces then carry the area that matches the host IP. The
 * host IP is read from a system property named in envPropertySource, so changing that property and
 * reconfiguring changes the area looked up. Traces are read back from the captured console.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.RegisterServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** applicationRegisterAddress: registration by probe type, and the area of the trace's host. */
class ApplicationRegisterTest {

    /**
     * Name of the system property that envPropertySource maps hostIp to; changing its value moves
     * the host between areas.
     */
    private static final String HOST_IP = "LOG4X_TEST_HOST_IP";
    private static RegisterServer server;

    @BeforeAll
    static void configure() throws Exception {
        // Insertion-ordered entries: a /16 range and a single exact IP, each mapped to an area
        // name.
        Map<String, String> areas = new LinkedHashMap<>();
        areas.put("10.1.0.0/16", "north");
        areas.put("192.168.7.7", "south");
        // Port 0 lets the server take any free port; getUrl then gives the address written into
        // the YAML.
        server = new RegisterServer(0, areas);
        // The trace's hostName is envPropertySource hostIp, read from this property.
        System.setProperty(HOST_IP, "10.1.2.3");
        TestSupport.useYaml("""
                traceEnabled: true
                producerType: console
                applicationRegisterAddress: %s
                envPropertySource: {hostIp: %s}
                kafka:
                  default: {bootstrap.servers: "127.0.0.1:1"}
                """.formatted(server.getUrl(), HOST_IP));
        // Capture starts after configuration, so send can wait for each trace's JSON line.
        TestSupport.captureConsole();
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Starts and successfully finishes one trace with the given probe type and service name, then
     * returns the first console line containing the quoted service name. Server name and type are
     * the same for every call.
     */
    private static String send(String probeType, String serviceName) {
        Trace trace = Log4xManager.client().getTrace();
        trace.setServiceName(serviceName);
        trace.setProbeType(probeType);
        trace.setServerName("web-a");
        trace.setServerType("WEB");
        Log4xManager.client().startTrace(trace);
        Log4xManager.client().finishTrace(true);
        return TestSupport.awaitConsoleLine("\"" + serviceName + "\"");
    }

    @Test
    void tracesRegisterTheirApplicationOnceAndLaterOnesTakeTheAreaOfTheirHost() throws Exception {
        send("AT_PS", "reg.ps.1");
        send("AT_TERMINAL", "reg.terminal.1");
        // Waits until both probe types have registered and the server's reply has set the
        // ipAreaConfigChanged system property.
        TestSupport.await(() -> server.getParams().size() == 2 && Boolean.getBoolean("ipAreaConfigChanged"));

        assertTrue(send("AT_PS", "reg.ps.2").contains("\"area\":\"north\""), "10.1.2.3 is in 10.1.0.0/16");
        send("AT_TERMINAL", "reg.terminal.2");
        // The new IP reaches the traces only after reconfigure reads envPropertySource again.
        System.setProperty(HOST_IP, "192.168.7.7");
        ConfigurationFactory.getInstance().reconfigure();
        assertTrue(send("AT_PS", "reg.ps.3").contains("\"area\":\"south\""), "the exact IP");
        // The ipAreaConfig put in the "response" property has an entry with no area, so the trace
        // must keep the area south.
        System.setProperty("response", "{\"ipAreaConfig\":[{\"ip\":\"10.9.0.0/16\"}]}");
        assertTrue(send("AT_PS", "reg.ps.4").contains("\"area\":\"south\""), "an entry without area is not read");

        // Four AT_PS and two AT_TERMINAL traces were sent, yet only two registrations arrived.
        assertEquals(2, server.getParams().size(), "each application registers once");
        Map<String, Map<String, String>> byName = server.getParams().stream()
                .collect(Collectors.toMap(p -> p.get("applicationName"), p -> p));
        // One registration takes the trace's serverName and serverType, web-a and WEB, with
        // logicType virtual; the other is named User with type USER.
        assertEquals(Set.of("User", "web-a"), byName.keySet());
        assertEquals("USER", byName.get("User").get("applicationType"));
        assertEquals("WEB", byName.get("web-a").get("applicationType"));
        assertEquals("virtual", byName.get("web-a").get("logicType"));
    }
}
