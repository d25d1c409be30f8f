/*
 * Disruptor preallocates one instance per slot through EVENT_FACTORY; publishers set the message
 * and handlers read it, so the same object is reused across many messages.
 */
package com.ai.aif.log4x.message.transport.impl.disruptor;

import com.ai.aif.log4x.message.format.Message;
import com.lmax.disruptor.EventFactory;

/**
 * A ring buffer slot holding one message.
 */
public class RingBufferMessageEvent {

	public static final EventFactory<RingBufferMessageEvent> EVENT_FACTORY = new EventFactory<RingBufferMessageEvent>() {
		@Override
		public RingBufferMessageEvent newInstance() {
			return new RingBufferMessageEvent();
		}
	};

	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}
