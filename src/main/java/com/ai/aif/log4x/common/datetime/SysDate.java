/*
 * Keeps one clock offset in milliseconds, written by syncTime and added by currentTime to the
 * local clock. The offset is volatile, so a sync on one thread is seen by readers on others; until
 * a sync succeeds it stays zero.
 */
package com.ai.aif.log4x.common.datetime;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.pmw.tinylog.Logger;

import java.net.InetAddress;

/**
 * The clock of log4x: the local clock plus the offset measured once from an NTP server. It reads
 * no configuration, because it runs while the configuration is being built.
 */
public class SysDate {

	private static final int NTP_TIMEOUT_MS = 3000;

	private static volatile long offset = 0L;

	public static long currentTime() {
		return System.currentTimeMillis() + offset;
	}

	/**
	 * Measures the offset from the given server ("host" or "host:port"). On failure the local
	 * clock stays in use.
	 */
	public static void syncTime(String ntpServer) {
		NTPUDPClient client = new NTPUDPClient();
		try {
			String[] hostAndPort = ntpServer.split(":");
			// "host" gives port 123 and "host:1123" gives 1123; a port that is not a number ends
			// in the catch below, with the offset unchanged.
			int port = hostAndPort.length > 1 ? Integer.parseInt(hostAndPort[1]) : 123;
			client.setDefaultTimeout(NTP_TIMEOUT_MS);
			TimeInfo info = client.getTime(InetAddress.getByName(hostAndPort[0]), port);
			info.computeDetails();
			offset = info.getOffset();
			Logger.info("Time synced with ntp server [{}], offset {} ms", ntpServer, offset);
		} catch (Exception e) {
			Logger.error("Time sync with ntp server [{}] failed, using the local clock: {}", ntpServer, e.getMessage());
		} finally {
			client.close();
		}
	}
}
