/*
 * Points log4x at a UDP socket that is bound but never replies, then checks that start-up still
 * completes, SysDate stays on the local clock, and a failure message naming the server goes to
 * System.err. System.err is teed into a buffer for the check and still prints as before.
 */
package com.ai.aif.log4x.common.datetime;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

class NtpUnansweredTest {

    @Test
    void aSilentServerLeavesTheLocalClockAndIsLogged() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream original = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Locked on the buffer, the same lock the assertion takes, so the text is never
                // read mid-write.
                synchronized (err) {
                    err.write(b);
                }
                original.write(b);
            }
        }, true));
        // Port 0 lets the system pick a free port; the bound socket receives the query, but
        // nothing reads or answers it.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            TestSupport.useYaml("""
                    timeSyncEnabled: true
                    ntpServer: 127.0.0.1:%d
                    """.formatted(silent.getLocalPort()));
            // The assertions follow with no wait, so the failed sync must already be logged by the
            // time client returns.
            Log4xManager.client();

            assertTrue(Math.abs(SysDate.currentTime() - System.currentTimeMillis()) < 1000);
            synchronized (err) {
                assertTrue(err.toString(StandardCharsets.UTF_8).contains(
                        "Time sync with ntp server [127.0.0.1:" + silent.getLocalPort() + "] failed"));
            }
        }
    }
}
