package com.ai.aif.log4x.client;

import com.ai.aif.log4x.message.format.Message;

import java.util.Map;

/**
 * What a transport client offers to the rest of log4x. TransporterFactory builds the client
 * through the launcher class loader and hands it out as this interface.
 */
public interface TransportAPI {

	/**
	 * Puts a message into the ring buffer; the buffer-full policy handles it when there is no room.
	 */
	void load(Message message);

	/**
	 * Sends a message taken from the ring buffer through the producer.
	 */
	void unload(Message message);

	/**
	 * Registers an application with the register server.
	 */
	void applicationRegister(String registerUrl, Map<String, String> param);

	/**
	 * {ring buffer size, remaining capacity}, or null without a ring buffer. Plain longs, so no
	 * Disruptor type crosses the launcher class loader.
	 */
	long[] getRingBufferCapacity();
}
