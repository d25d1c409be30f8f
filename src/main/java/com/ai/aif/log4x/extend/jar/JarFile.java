/*
 * Extends the JDK JarFile with a way to open a nested jar by extracting it to disk, since the JDK
 * reader cannot open a jar stored inside another.
 */
package com.ai.aif.log4x.extend.jar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;

/**
 * A jar file that opens the jars stored inside it.
 */
public class JarFile extends java.util.jar.JarFile {

	public JarFile(File file) throws IOException {
		super(file);
	}

	/**
	 * Copies the nested jar to a temporary file, removed when the JVM exits, and opens it.
	 */
	public JarFile getNestedJarFile(JarEntry entry) throws IOException {
		String name = entry.getName();
		// Only the last path segment is kept, so lib/a.jar gives a temporary file named log4x-,
		// then a random part, then -a.jar.
		File file = File.createTempFile("log4x-", "-" + name.substring(name.lastIndexOf('/') + 1));
		file.deleteOnExit();
		InputStream in = getInputStream(entry);
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return new JarFile(file);
	}
}
