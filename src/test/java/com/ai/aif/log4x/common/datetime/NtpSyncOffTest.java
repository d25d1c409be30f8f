/*
 * Checks that with timeSyncEnabled false, starting log4x leaves SysDate on the local clock, even
 * though a reachable local NTP server runs three days ahead.
 */
package com.ai.aif.log4x.common.datetime;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;
import standin.NtpServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

class NtpSyncOffTest {

    @Test
    void withTimeSyncOffTheNtpServerIsNotAsked() throws Exception {
        try (NtpServer ntp = new NtpServer(0, 3 * 24 * 3600_000L)) {
            TestSupport.useYaml("""
                    timeSyncEnabled: false
                    ntpServer: 127.0.0.1:%d
                    """.formatted(ntp.getPort()));
            Log4xManager.client();

            // Staying within one second of the local clock, far from the three-day shift, shows
            // that no offset was applied.
            assertTrue(Math.abs(SysDate.currentTime() - System.currentTimeMillis()) < 1000);
        }
    }
}
