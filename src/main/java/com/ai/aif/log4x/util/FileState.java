/*
 * Holds one resend file together with the handle opened on it; the handle starts null and is set
 * from outside, so a null handle means reading has not begun.
 */
package com.ai.aif.log4x.util;

import java.io.File;

/**
 * Reading state of one resend file: the file and, once reading started, its open handle, which
 * keeps the read position between {@link FileReader#readFile(FileState)} calls.
 */
public class FileState {
	private final File file;
	private RandomAccessFile randomAccessFile;

	public FileState(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return the open handle, or null while nothing was read
	 */
	public RandomAccessFile getRandomAccessFile() {
		return randomAccessFile;
	}

	/**
	 * Replaces the handle without closing the previous one, so the caller owns closing any handle
	 * it swaps out.
	 */
	public void setRandomAccessFile(RandomAccessFile randomAccessFile) {
		this.randomAccessFile = randomAccessFile;
	}
}
