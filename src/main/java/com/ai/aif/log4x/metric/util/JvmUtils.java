/*
 * Parses the running JVM's specification version once, at class load, into a JvmVersion constant
 * that getVersion returns.
 */
package com.ai.aif.log4x.metric.util;

public final class JvmUtils {

    /**
     * Read once from "java.specification.version", which is "1.8" up to Java 8 and "17" after.
     */
    private static final JvmVersion VERSION = parse(System.getProperty("java.specification.version", ""));

    private JvmUtils() {
    }

    public static JvmVersion getVersion() {
        return VERSION;
    }

    /**
     * Drops a leading 1. and keeps the digits before the next dot: 1.8 gives JAVA_8, 17 gives
     * JAVA_17; a number not in the enum, or text that is not a number, ends in UNKNOWN because
     * NumberFormatException is an IllegalArgumentException.
     */
    static JvmVersion parse(String spec) {
        String major = spec.startsWith("1.") ? spec.substring(2) : spec;
        int dot = major.indexOf('.');
        try {
            return JvmVersion.valueOf("JAVA_" + Integer.parseInt(dot < 0 ? major : major.substring(0, dot)));
        } catch (IllegalArgumentException e) {
            return JvmVersion.UNKNOWN;
        }
    }
}
