/*
 * Opens a file read-only and returns it line by line as raw bytes, scanning an 8 KB buffer of its
 * own for '\n' and carrying partial lines across refills. pos and len track this buffer rather
 * than the file pointer, so readLineBytes should not be mixed with other reads or seek on the same
 * instance.
 */
package com.ai.aif.log4x.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * A read-only {@link java.io.RandomAccessFile} that reads raw lines through its own buffer.
 */
public class RandomAccessFile extends java.io.RandomAccessFile {
	private final byte[] buffer = new byte[8192];
	private int pos;
	private int len;

	public RandomAccessFile(File file) throws FileNotFoundException {
		super(file, "r");
	}

	/**
	 * The bytes of the next line, without its '\n' or "\r\n", or null at the end of the file. A
	 * last line without a line end is returned as it is.
	 */
	public byte[] readLineBytes() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (true) {
			if (pos == len) {
				// read may return fewer bytes than asked; pos resets so the scan starts at the
				// fresh data.
				len = read(buffer, 0, buffer.length);
				pos = 0;
				// -1 at the end of the file is stored as 0, so a later call tries read again
				// rather than scanning with a negative length.
				if (len <= 0) {
					len = 0;
					return line.size() > 0 ? line.toByteArray() : null;
				}
			}
			int start = pos;
			while (pos < len && buffer[pos] != '\n') {
				pos++;
			}
			line.write(buffer, start, pos - start);
			if (pos < len) {
				pos++;
				byte[] bytes = line.toByteArray();
				int end = bytes.length;
				// One trailing '\r' is dropped, and only when the line ended with '\n': "ab\r\n"
				// gives ab.
				if (end > 0 && bytes[end - 1] == '\r') {
					end--;
				}
				return end == bytes.length ? bytes : Arrays.copyOf(bytes, end);
			}
		}
	}
}
