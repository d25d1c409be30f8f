/*
 * Lets each manager gate its own sending: sendMessage drops a message when inactive and otherwise
 * loads it into the transport chosen by its msgType.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.transport.TransporterFactory;

/**
 * Base of the message managers: an active manager hands its messages to the transport of their type.
 */
public abstract class MessageManager {

	public abstract boolean isActive();

	public void sendMessage(Message message) {
		if (isActive()) {
			TransporterFactory.dispatch(message.getMsgType()).load(message);
		}
	}
}
