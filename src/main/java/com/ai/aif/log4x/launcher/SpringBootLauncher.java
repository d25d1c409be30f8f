/*
 * Collects the class-path archives for the launcher from an outer jar. Each outer entry whose name
 * contains log4x-assembly and ends in .jar is opened as a nested jar through the jarFile given at
 * construction. Every .jar inside it is then wrapped as a JarFileArchive, so the result holds the
 * jars two levels down, not the assembly jar itself. The returned list is unmodifiable.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

public class SpringBootLauncher extends ArchiveLauncher {

	/**
	 * Create a new {@link SpringBootLauncher} instance.
	 */
	public SpringBootLauncher(Archive archive, final JarFile jarFile) {
		super(archive, jarFile);
	}

	protected List<Archive> getNestedArchives() throws IOException {
		List<Archive> nestedArchives = new ArrayList<Archive>();
		for (Archive.Entry entry : this.archive) {
			// The same name test as isNestedArchive, so getNestedArchive's own contains check is
			// always true when called from here.
			if (entry.getName().contains("log4x-assembly") && entry.getName().endsWith(".jar")) {
				nestedArchives.addAll(getNestedArchive(entry));
			}
		}
		return Collections.unmodifiableList(nestedArchives);
	}

	protected boolean isNestedArchive(Archive.Entry entry) {
		return entry.getName().contains("log4x-assembly") && entry.getName().endsWith(".jar");
	}

	private List<Archive> getNestedArchive(Archive.Entry entry) {
		List<Archive> archives = new ArrayList<Archive>();
		if (entry.getName().contains("log4x-assembly")) {
			// The cast sits outside the try, so an entry that is not a JarFileArchive.JarFileEntry
			// throws ClassCastException unwrapped.
			JarEntry jarEntry = ((JarFileArchive.JarFileEntry) entry).getJarEntry();
			try {
				JarFile jarFile = this.jarFile.getNestedJarFile(jarEntry);
				Enumeration<JarEntry> jarEntryEnumeration = jarFile.entries();
				while (jarEntryEnumeration.hasMoreElements()) {
					JarEntry nestedEntry = jarEntryEnumeration.nextElement();
					if (nestedEntry.getName().endsWith(".jar")) {
						JarFile nestedJarFile = jarFile.getNestedJarFile(nestedEntry);
						archives.add(new JarFileArchive(nestedJarFile));
					}
				}
			} catch (Exception ex) {
				// Any failure opening an inner jar aborts the whole scan, and the error carries
				// the outer entry's name.
				throw new IllegalStateException("Failed to get nested archive for entry " + entry.getName(), ex);
			}
		}
		return archives;
	}
}
