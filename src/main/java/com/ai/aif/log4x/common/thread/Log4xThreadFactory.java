/*
 * Builds thread factories for log4x's background work; daemon threads do not keep the JVM alive
 * once the application ends.
 */
package com.ai.aif.log4x.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories for log4x's own threads.
 */
public class Log4xThreadFactory {

	/**
	 * Daemon threads named name-1, name-2, ...
	 */
	public static ThreadFactory createDaemonThreadFactory(final String name) {
		return new ThreadFactory() {
			// Each factory has its own counter, so two factories with the same name both start at
			// 1.
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
