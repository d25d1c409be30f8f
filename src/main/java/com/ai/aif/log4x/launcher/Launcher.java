/*
 * Template for launchers: subclasses supply the archives, and createClassLoader turns them into a
 * URLClassLoader whose parent is the loader of the concrete launcher class.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Base of the launchers: builds a class loader over the archives a subclass finds.
 */
public abstract class Launcher {

	/**
	 * The archives whose classes the launched class loader serves.
	 */
	protected abstract List<Archive> getClassPathArchives() throws Exception;

	/**
	 * A class loader over the URLs of {@link #getClassPathArchives()}, whose parent is the loader
	 * of this launcher.
	 */
	public ClassLoader createClassLoader() throws Exception {
		List<Archive> archives = getClassPathArchives();
		URL[] urls = new URL[archives.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = archives.get(i).getUrl();
		}
		// URLClassLoader asks this parent first, so classes the parent can see win over copies in
		// the archives.
		return new URLClassLoader(urls, getClass().getClassLoader());
	}
}
