/*
 * Ordered list of Java versions with a single ordering test.
 */
package com.ai.aif.log4x.metric.util;

/**
 * Java specification versions in release order; UNKNOWN, for a version not listed, sorts last.
 */
public enum JvmVersion {
    JAVA_5, JAVA_6, JAVA_7, JAVA_8, JAVA_9, JAVA_10, JAVA_11, JAVA_12, JAVA_13, JAVA_14, JAVA_15,
    JAVA_16, JAVA_17, JAVA_18, JAVA_19, JAVA_20, JAVA_21, JAVA_22, JAVA_23, JAVA_24, JAVA_25, UNKNOWN;

    /**
     * Compares by declaration order, so JAVA_8.onOrAfter(JAVA_7) is true, and UNKNOWN counts as on
     * or after every version.
     */
    public boolean onOrAfter(JvmVersion other) {
        return ordinal() >= other.ordinal();
    }
}
