/*
 * Configuration factory that loads log4x.yaml through the Amber config service when the system
 * property log4x.use.amber is set to true. The constructor connects to the remote server and, on
 * an exception, logs it and marks itself inactive, so isActive reports whether Amber can be used.
 * createConfiguration() fetches the file from Amber as a stream, and the overload taking a
 * ConfigurationSource builds and logs an AmberConfiguration or throws ConfigurationException for a
 * null source.
 */
package com.ai.aif.log4x.config.amber;

import com.ai.aif.amber.core.AmberListener;
import com.ai.aif.amber.core.GetFilesPathValue;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationException;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.ConfigurationSource;
import org.pmw.tinylog.Logger;

import java.io.InputStream;

/**
 * Amber 动态配置加载
 *
 */
public class AmberConfigurationFactory extends ConfigurationFactory {
    /**
     * Boolean.getBoolean is true only when the property's value equals "true", ignoring case; it
     * is read once per instance.
     */
    private boolean active = Boolean.getBoolean("log4x.use.amber");
    private final static String configFile = "log4x.yaml";

    public AmberConfigurationFactory() {
        if (active){
            try {
                Logger.info("Initializing connection to Amber config server");
                AmberListener.getInstance().initRemote();
            } catch (Exception t) {
                Logger.error(t);
                active = false;
            }

        }
    }

    @Override
    protected boolean isActive() {
        return this.active;
    }


    @Override
    public String getConfigFile() {
        return configFile;
    }


    @Override
    protected Configuration createConfiguration() {
        InputStream is = GetFilesPathValue.getInstance().getInputStreamConfig(configFile);
        return createConfiguration(is);
    }

    @Override
    protected Configuration createConfiguration(ConfigurationSource source) {
        if (source != null) {
            // Also stored in the inherited config field, so the factory keeps the last
            // configuration it built.
            this.config = new AmberConfiguration(source);
            // 打印配置参数
            Logger.info(this.config);
            return this.config;
        }
        throw new ConfigurationException("Error occurred when parsing Amber configuration file " + configFile);
    }


    @Override
    protected void correctConfiguration(String profile) {

    }
}
