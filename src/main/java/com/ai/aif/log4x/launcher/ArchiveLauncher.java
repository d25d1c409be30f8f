package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.extend.archive.Archive;
import com.ai.aif.log4x.extend.jar.JarFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ArchiveLauncher extends Launcher {

	protected final Archive archive;

	protected final JarFile jarFile;

	/**
	 * Both references are stored as given. Subclasses read nested jars through jarFile.
	 */
	public ArchiveLauncher(Archive archive, final JarFile jarFile) {
		try {
			this.archive = archive;
			this.jarFile = jarFile;
		} catch (final Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	protected abstract List<Archive> getNestedArchives() throws IOException;

	/**
	 * Determine if the specified jar entry requires unpacking or not.
	 * 
	 * @param entry
	 *            the jar entry
	 * @return {@code true} if the entry is a nested jar that needs to be unpacked or {@code false}
	 */
	protected abstract boolean isNestedArchive(Archive.Entry entry);

	@Override
	protected List<Archive> getClassPathArchives() throws Exception {
		// Copies the subclass list into a mutable list and prints each archive path to standard
		// output.
		List<Archive> archives = new ArrayList<Archive>(getNestedArchives());
		for (Archive archive : archives) {
			System.out.println("archive: " + archive.getUrl().getPath());
		}
		return archives;
	}

	public Archive getArchive() {
		return this.archive;
	}
}
