/*
 * Implementations throw RolloverFailure when the active file cannot be moved.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

/**
 * Moves the closed active file out of the way; the caller reopens the active file afterwards.
 */
public interface RollingPolicy {

    void rollover(String activeFileName) throws RolloverFailure;
}
