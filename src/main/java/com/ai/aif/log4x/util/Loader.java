/*
 * Resolves class path resources by trying up to three class loaders in a fixed order and stopping
 * at the first one that finds the resource.
 */
package com.ai.aif.log4x.util;

import java.net.URL;

/**
 * Finds resources on the class path.
 */
public final class Loader {

	private Loader() {
	}

	/**
	 * Looks the resource up with the given loader, then the thread's context loader, then the
	 * loader of log4x itself; null when none has it.
	 */
	public static URL getResource(String resource, ClassLoader loader) {
		URL url = null;
		if (loader != null) {
			url = loader.getResource(resource);
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The context loader is asked only when the given loader was null or missed; a null
		// context loader is skipped.
		if (url == null && context != null) {
			url = context.getResource(resource);
		}
		if (url == null) {
			url = Loader.class.getClassLoader().getResource(resource);
		}
		return url;
	}
}
