/*
 * Adapts a JarFile to Archive without copying anything: the URL is the path of the jar, and
 * iteration wraps each JarEntry as it is enumerated. The jar must stay open while the archive is
 * used.
 */
package com.ai.aif.log4x.extend.archive;

import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;

/**
 * An {@link Archive} over a jar file on disk.
 */
public class JarFileArchive implements Archive {

	private final JarFile jarFile;

	public JarFileArchive(JarFile jarFile) {
		this.jarFile = jarFile;
	}

	@Override
	public URL getUrl() throws MalformedURLException {
		// getName of a jar file is its path, so the URL points at the outer jar on disk, such as
		// file:/opt/app.jar.
		return new File(this.jarFile.getName()).toURI().toURL();
	}

	@Override
	public Iterator<Archive.Entry> iterator() {
		// Each iterator call starts a new enumeration, so the archive can be walked more than
		// once.
		final Enumeration<JarEntry> entries = this.jarFile.entries();
		return new Iterator<Archive.Entry>() {

			@Override
			public boolean hasNext() {
				return entries.hasMoreElements();
			}

			@Override
			public Archive.Entry next() {
				return new JarFileEntry(entries.nextElement());
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("remove");
			}
		};
	}

	/**
	 * An {@link Archive.Entry} holding its {@link JarEntry}.
	 */
	public static class JarFileEntry implements Archive.Entry {

		private final JarEntry jarEntry;

		public JarFileEntry(JarEntry jarEntry) {
			this.jarEntry = jarEntry;
		}

		public JarEntry getJarEntry() {
			return this.jarEntry;
		}

		@Override
		public String getName() {
			return this.jarEntry.getName();
		}
	}
}
