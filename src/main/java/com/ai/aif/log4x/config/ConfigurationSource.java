/*
 * Buffers a configuration file's bytes in memory so parsers can read it repeatedly. The
 * plain-stream constructor passes IOException through, while the File and URL constructors wrap it
 * in ConfigurationException with the location in the text.
 */
package com.ai.aif.log4x.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The content of a configuration file, read once from its stream (which is closed), so that
 * getInputStream may be called more than once. The File or URL names where it came from.
 */
public class ConfigurationSource {

	private final byte[] data;

	public ConfigurationSource(InputStream stream) throws IOException {
		this.data = toByteArray(stream);
	}

	public ConfigurationSource(InputStream stream, File file) {
		this.data = read(stream, file.getPath());
	}

	public ConfigurationSource(InputStream stream, URL url) {
		this.data = read(stream, url.toString());
	}

	public InputStream getInputStream() {
		// A fresh stream over the same array on each call, so readers never share a position.
		return new ByteArrayInputStream(data);
	}

	private static byte[] read(InputStream stream, String location) {
		try {
			return toByteArray(stream);
		} catch (IOException e) {
			throw new ConfigurationException("Unable to read configuration " + location + ": " + e.getMessage());
		}
	}

	private static byte[] toByteArray(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed whether reading succeeded or not, so the caller must not reuse
			// it.
			stream.close();
		}
	}
}
