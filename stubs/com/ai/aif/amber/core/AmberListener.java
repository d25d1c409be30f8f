/*
 * Stand-in for the Amber configuration-centre client: serves configuration files from a local
 * folder named by the system property "amber.config.dir".
 */
package com.ai.aif.amber.core;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Connects to the configuration centre, here a local folder.
 */
public class AmberListener {
    private static final AmberListener INSTANCE = new AmberListener();

    public static AmberListener getInstance() {
        return INSTANCE;
    }

    /**
     * Fails when the folder named by {@code amber.config.dir} is unset or missing.
     */
    public void initRemote() throws FileNotFoundException {
        String dir = System.getProperty("amber.config.dir");
        if (dir == null || !new File(dir).isDirectory()) {
            throw new FileNotFoundException("Amber config folder not found: " + dir);
        }
    }
}
