/*
 * Loads a class by name and prefers the thread's context class loader, so classes visible to the
 * running application are found first.
 */
package com.ai.aif.log4x.util;

/**
 * Loads classes that may be absent.
 */
public final class LoaderUtil {

	private LoaderUtil() {
	}

	/**
	 * Loads the class with the thread's context loader, else with log4x's own loader.
	 */
	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		if (context != null) {
			try {
				return context.loadClass(className);
			} catch (ClassNotFoundException ignored) {
				// falls back to the own loader
			}
		}
		// Class.forName uses the loader of LoaderUtil and also initializes the class; a miss here
		// propagates ClassNotFoundException.
		return Class.forName(className);
	}
}
