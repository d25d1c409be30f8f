/*
 * Decisions take the whole message, not just a time, leaving the choice of clock to
 * implementations.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import com.ai.aif.log4x.message.format.Message;

/**
 * Decides whether a message starts a new period, so that the active file must be rolled first.
 */
public interface TriggeringPolicy {

    boolean isTriggeringEvent(Message message);
}
