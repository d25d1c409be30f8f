/*
 * Registers one JVM shutdown hook thread per executor, named as given, that stops the executor
 * gently and then by force.
 */
package com.ai.aif.log4x.util;

import org.pmw.tinylog.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shuts executors down when the JVM exits.
 */
public final class ExecutorShutdownHook {

	private static final long AWAIT_SECONDS = 5;

	private ExecutorShutdownHook() {
	}

	public static void addShutdownHook(final String name, final ExecutorService executor) {
		Runtime.getRuntime().addShutdownHook(new Thread(name) {
			@Override
			public void run() {
				executor.shutdown();
				try {
					// Waits up to 5 seconds for running tasks; after that, or on interrupt,
					// shutdownNow interrupts them and drops queued ones.
					if (!executor.awaitTermination(AWAIT_SECONDS, TimeUnit.SECONDS)) {
						executor.shutdownNow();
					}
				} catch (InterruptedException e) {
					executor.shutdownNow();
				}
				Logger.debug("{} done", name);
			}
		});
	}
}
