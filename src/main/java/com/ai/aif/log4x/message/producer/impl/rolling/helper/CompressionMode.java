/*
 * NONE renames the file; GZ and ZIP write a compressed copy and delete the original.
 */
package com.ai.aif.log4x.message.producer.impl.rolling.helper;

/**
 * How a rolled file is stored, as decided by the suffix of the file name pattern.
 */
public enum CompressionMode {
    NONE, GZ, ZIP
}
