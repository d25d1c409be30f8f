/*
 * Pulls lines from a file whose reading position lives in the FileState, so repeated readFile
 * calls continue where the last one stopped, and sendEvents forwards what has gathered. sendEvents
 * needs setAdapter first, and alternating read and send keeps the buffer at one batch.
 */
package com.ai.aif.log4x.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a resend file line by line in batches of at most spoolSize lines and hands each batch to
 * a {@link ProtocolAdapter}. Each line becomes an {@link Event} with its bytes under "line".
 */
public class FileReader {
	private final int spoolSize;
	/**
	 * Lines gather across readFile calls and are cleared only after a send returns; if sendEvents
	 * throws they stay for the next attempt, and a further readFile adds more on top.
	 */
	private final List<Event> events = new ArrayList<Event>();
	private ProtocolAdapter adapter;

	public FileReader(int spoolSize) {
		this.spoolSize = spoolSize;
	}

	public void setAdapter(ProtocolAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Reads the next lines of the file, opening it on the first call.
	 * 
	 * @return the number of lines read, 0 at the end of the file
	 */
	public int readFile(FileState state) throws IOException {
		RandomAccessFile file = state.getRandomAccessFile();
		if (file == null) {
			file = new RandomAccessFile(state.getFile());
			state.setRandomAccessFile(file);
		}
		int count = 0;
		byte[] line;
		// spoolSize caps one call; with spoolSize 0 nothing is read and 0 is returned, the same
		// result as end of file.
		while (count < spoolSize && (line = file.readLineBytes()) != null) {
			events.add(new Event().addValue("line", line));
			count++;
		}
		return count;
	}

	/**
	 * Hands the lines read so far to the adapter, then forgets them.
	 */
	public void sendEvents() throws AdapterException {
		adapter.sendEvents(events);
		events.clear();
	}
}
