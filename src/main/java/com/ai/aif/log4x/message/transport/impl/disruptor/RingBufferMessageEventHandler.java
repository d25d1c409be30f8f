/*
 * Disruptor consumer that passes each ring buffer event's message to the TransportClient's unload,
 * logs any failure instead of rethrowing it, and clears the event's message whether or not the
 * send worked.
 */
package com.ai.aif.log4x.message.transport.impl.disruptor;

import com.ai.aif.log4x.client.TransportClient;
import com.lmax.disruptor.EventHandler;
import org.pmw.tinylog.Logger;

/**
 * Consumer of the ring buffer: sends each message through the client's unload.
 */
public class RingBufferMessageEventHandler implements EventHandler<RingBufferMessageEvent> {

	private final TransportClient client;

	public RingBufferMessageEventHandler(TransportClient client) {
		this.client = client;
	}

	@Override
	public void onEvent(RingBufferMessageEvent event, long sequence, boolean endOfBatch) {
		try {
			client.unload(event.getMessage());
		} catch (Exception e) {
			// An exception escaping here would stop the consumer thread and fill the buffer.
			Logger.error(e, "Failed to send message");
		} finally {
			// Clearing the slot drops the reference to the sent message, so it can be collected
			// while the event object stays in the ring for reuse.
			event.setMessage(null);
		}
	}
}
