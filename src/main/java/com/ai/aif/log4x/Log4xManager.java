/*
 * Holds the process-wide trace client and reads the current configuration for callers. Class
 * initialisation runs the optional NTP sync before the metric manager starts working.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.message.manager.MetricManager;
import com.ai.aif.log4x.message.manager.TraceManager;

/**
 * Entry point of log4x. The first use reads the configuration, syncs the clock with the NTP server
 * when time sync is on, and starts the metric heartbeat when metrics are on.
 */
public class Log4xManager {

	/**
	 * Static field initialisers run in textual order, so this client is created before the time
	 * sync below.
	 */
	private static final TraceManager CLIENT = new TraceManager();

	static {
		if (config().isTimeSyncEnabled()) {
			SysDate.syncTime(config().getNtpServer());
		}
		new MetricManager().working();
	}

	/**
	 * The current configuration; read on every call, because reconfigure replaces it.
	 */
	public static Configuration config() {
		return ConfigurationFactory.getInstance().getConfiguration();
	}

	public static boolean isTraceEnabled() {
		return config().isTraceEnabled();
	}

	public static boolean isMetricEnabled() {
		return config().isMetricEnabled();
	}

	/**
	 * The one trace client of this class loader.
	 */
	public static TraceManager client() {
		return CLIENT;
	}
}
