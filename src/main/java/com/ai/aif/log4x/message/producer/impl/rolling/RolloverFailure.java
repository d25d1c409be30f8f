/*
 * Checked, so every caller of rollover must decide what happens to the active file when rolling
 * fails.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

/**
 * The active file could not be rolled.
 */
public class RolloverFailure extends Exception {

    private static final long serialVersionUID = 1L;

    public RolloverFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
