/*
 * Stand-in for the Amber configuration-centre client: serves configuration files from a local
 * folder named by the system property "amber.config.dir".
 */
package com.ai.aif.amber.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the files the configuration centre holds.
 */
public class GetFilesPathValue {
    private static final GetFilesPathValue INSTANCE = new GetFilesPathValue();

    public static GetFilesPathValue getInstance() {
        return INSTANCE;
    }

    /**
     * The named file from the {@code amber.config.dir} folder, or null when absent.
     */
    public InputStream getInputStreamConfig(String fileName) {
        String dir = System.getProperty("amber.config.dir");
        if (dir == null) {
            return null;
        }
        try {
            return new FileInputStream(new File(dir, fileName));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
