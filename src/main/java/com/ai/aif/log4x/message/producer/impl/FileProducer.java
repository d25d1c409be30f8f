/*
 * Producer that writes each message as one line to a file, with one stream per registered name.
 * getFileProducer builds the path and goes through the base registry; the factory creates missing
 * parent directories and opens the file, optionally wrapped in a buffer. send and produce write
 * the bytes and then a line separator while holding the instance monitor, and with locking on each
 * write also takes an exclusive OS file lock. release closes the stream through releaseSub.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.common.datetime.SysDate;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerException;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.util.DataMask;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 
 * 说明 文件不做滚动、轮转功能，各服务器一个文件，同文件同一个流
 *
 */
public class FileProducer extends AbstractProducer {
	private static final ProducerFactory FACTORY = new FileProducerFactory();
	/** log data file final flag */
	private static final byte[] endOfLine = Strings.toUTF8Bytes(Strings.LINE_SEPARATOR);

	/** log data file path & name, dir/${serverName}.log format */
	protected String fileName;
	/** log data file extension */
	public static final String fileExtension = ".log";
	/** file write stream */
	protected volatile OutputStream os;
	/** file open type, true: append, false: create or truncate */
	protected final boolean isAppend;
	/** is use file locking */
	protected final boolean isLocking;
	/** is buffer stream or not */
	protected final boolean isBuffered;
	/** buffer size */
	protected final int bufferSize;
	/** 是否立即将io流中内容刷入文件 */
	protected boolean immediateFlush = false;

	/** 日志文件名集合 */
	protected Set<String> fileNameSet = new HashSet<String>();

	/**
	 * bufferSize is stored as given, and isBuffered is true only for a positive size.
	 */
	protected FileProducer(final String name, final String fileName, final OutputStream os, final boolean append,
			final boolean locking, final int bufferSize, final Charset charset) {
		super(name, charset);
		this.fileName = fileName;
		this.os = os;
		isAppend = append;
		isLocking = locking;
		// the factories pass -1 for an unbuffered stream
		isBuffered = bufferSize > 0;
		this.bufferSize = bufferSize;
	}

	public static FileProducer getFileProducer(final String channelName, String dir, final boolean append,
			boolean locking, final boolean bufferedIo, final int bufferSize, Charset charset) {
		// Locking is turned off for buffered streams because write casts the stream to
		// FileOutputStream to get its channel, and a BufferedOutputStream wrapper is not one.
		if (locking && bufferedIo) {
			locking = false;
		}
		// The path is dir, separator, current server name and ".log", e.g. dir "logs" on server
		// "s1" gives "logs" + SEPARATOR + "s1.log".
		String fileName = dir + FileUtils.SEPARATOR + RuntimeUtils.getCurrServerName() + fileExtension;
		return (FileProducer) getProducer(channelName, FACTORY,
				new ProducerData(fileName, append, locking, bufferedIo, bufferSize, charset));
	}

	public static FileProducer getFileProducer(final String channelName, String dir, final boolean isAppend,
			boolean isLock, final boolean isBuffer, final int bufferSize, String fileName, Charset charset) {
		if (isLock && isBuffer) {
			isLock = false;
		}
		// Same as above but with an explicit base name: dir "logs" and name "trace" give "logs" +
		// SEPARATOR + "trace.log".
		String strFile = dir + FileUtils.SEPARATOR + fileName + fileExtension;
		return (FileProducer) getProducer(channelName, FACTORY,
				new ProducerData(strFile, isAppend, isLock, isBuffer, bufferSize, charset));
	}

	protected synchronized void write(final byte[] bytes, final int offset, final int length) throws IOException {
		if (isLocking) {
			final FileOutputStream fos = (FileOutputStream) getOutputStream();
			final FileChannel channel = fos.getChannel();
			// Locks the whole file exclusively; lock() blocks until other processes release it,
			// and the finally releases it even when the write fails.
			final FileLock lock = channel.lock(0, Long.MAX_VALUE, false);
			try {
				writeToStream(bytes, offset, length);
			} finally {
				lock.release(); // 释放文件锁
			}
		} else {
			writeToStream(bytes, offset, length);
		}
	}

	private void writeToStream(final byte[] bytes, final int offset, final int length) throws IOException {
		os.write(bytes, offset, length);
		// Flushes after every write, so even buffered data reaches the file on each call.
		os.flush();
	}

	@Override
	public void releaseSub() {
		close();
	}

	public boolean isOpen() {
		// True while any producer of any type is registered, since getCount counts the shared map.
		return getCount() > 0;
	}

	protected OutputStream getOutputStream() {
		return os;
	}

	/**
	 * 关闭原有流并替换为新流
	 * 
	 * @param os outputStream
	 */
	protected void setOutputStream(final OutputStream os) {
		// The old stream is closed before the new one is stored; close errors are only logged.
		close();
		this.os = os;
	}

	protected void write(final byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	protected void writeEndOfLine() throws IOException {
		write(endOfLine);
	}

	protected synchronized void close() {
		// Reads the volatile field once so that the null check and the close act on the same
		// stream.
		final OutputStream stream = os;
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (final IOException ex) {
			Logger.error("Unable to close stream " + getName() + ". " + ex);
		}
	}

	public synchronized void flush() {
		try {
			// Unlike write and close, a failure here is rethrown as the unchecked
			// ProducerException.
			os.flush();
		} catch (final IOException ex) {
			final String msg = "Error flushing stream " + getName();
			throw new ProducerException(msg, ex);
		}
	}

	/**
	 * 获取日志文件名集合
	 * 
	 * @return Set<String>
	 */
	public Set<String> getFileNameSet() {
		return fileNameSet;
	}

	/**
	 * 获取目前使用的文件（含路径）
	 * 
	 * @return String
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public boolean isAppend() {
		return isAppend;
	}

	public boolean isLocking() {
		return isLocking;
	}

	public boolean isBuffered() {
		return isBuffered;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * synchronized, like write, so a line and its end-of-line are never split by another thread.
	 */
	@Override
	protected synchronized ProducerResult send(byte[] message) {
		// Starts as success and switches to failure with the exception message if either write
		// throws; a failure after the message but before the separator leaves a line without its
		// end.
		ProducerResult result = ProducerResult.build(true, null);
		try {
			write(message);
			writeEndOfLine();
		} catch (final IOException e) {
			Logger.error("Error writing to stream " + getName());
			result.setValue(false, e.getMessage());
		}
		return result;
	}

	@Override
	protected ProducerResult send(byte[] key, byte[] value) {
		// File output has no partitions, so the key is ignored.
		return send(value);
	}

	@Override
	public synchronized ProducerResult produce(Message message) {
		ProducerResult result = ProducerResult.build(true, null);
		try {
			DataMask.dataMasking(message);
			message.setSendTime(SysDate.currentTime());
			write(getBytes(message.toString()));
			writeEndOfLine();
		} catch (final IOException e) {
			Logger.error("Error writing to stream " + getName());
			result.setValue(false, e.getMessage());
		}
		return result;
	}

	private static class ProducerData {
		private String fileName;
		private final boolean append;
		private final boolean locking;
		private final boolean bufferedIO;
		private final int bufferSize;
		private final Charset charset;

		public ProducerData(final String fileName, final boolean append, final boolean locking,
				final boolean bufferedIO, final int bufferSize, final Charset charset) {
			this.fileName = fileName;
			this.append = append;
			this.locking = locking;
			this.bufferedIO = bufferedIO;
			this.bufferSize = bufferSize;
			this.charset = charset;
		}
	}

	private static class FileProducerFactory implements ProducerFactory<FileProducer, ProducerData> {
		@Override
		public FileProducer createProducer(final String channelName, final ProducerData data) {
			File file = new File(data.fileName);
			File parent = file.getParentFile();
			// mkdirs' result is not checked, so a failed directory creation surfaces as the
			// FileNotFoundException below.
			if (null != parent && !parent.exists()) {
				parent.mkdirs();
			}
			try {
				// With append false, an existing file is truncated.
				OutputStream os = new FileOutputStream(data.fileName, data.append);
				int bufferSize = data.bufferSize;
				if (data.bufferedIO) {
					os = new BufferedOutputStream(os, bufferSize);
				} else {
					// Unbuffered streams record -1, so isBuffered is false even if a size was
					// passed.
					bufferSize = -1;
				}

				return new FileProducer(channelName, data.fileName, os, data.append, data.locking, bufferSize,
						data.charset);
			} catch (final FileNotFoundException ex) {
				Logger.error("FileProducer (" + channelName + ") " + ex);
				// Returning null makes getProducer throw IllegalStateException, so nothing is
				// registered under this name.
				return null;
			}
		}
	}
}
