/*
 * Static helpers: isFile accepts only a non-null URL with the file protocol, in any letter case;
 * fileFromUri wraps new File(uri).
 */
package com.ai.aif.log4x.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * File helpers.
 */
public final class FileUtils {

	public static final String SEPARATOR = File.separator;

	private FileUtils() {
	}

	public static boolean isFile(URL url) {
		return url != null && "file".equalsIgnoreCase(url.getProtocol());
	}

	public static File fileFromUri(URI uri) {
		return new File(uri);
	}
}
