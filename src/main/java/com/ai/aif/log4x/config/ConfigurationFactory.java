/*
 * Picks and holds the one process-wide source of configuration. getInstance tries the Amber, YAML
 * and JSON factories in that order, keeps the first whose isActive returns true, or else a
 * built-in factory with default settings, then builds the configuration and overlays the profile
 * file. Subclasses fill the shared config field in createConfiguration, and correctConfiguration
 * reads it, so creation has to come first. reconfigure repeats both steps and then resets
 * TypeMapper and the client's configuration so they see the new settings.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.amber.AmberConfigurationFactory;
import com.ai.aif.log4x.config.json.JsonConfigurationFactory;
import com.ai.aif.log4x.config.yaml.YamlConfigurationFactory;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.Loader;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ConfigurationFactory {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built factory once another
     * thread has set it.
     */
    private static volatile ConfigurationFactory configFactory = null;
    protected Configuration config;
    /**
     * When true, getInputFromResource treats resource names as file system paths instead of
     * looking them up through Loader.
     */
    protected boolean useAgentConfigDir = false; //是否使用agent指定的路径

    private static final Lock LOCK = new ReentrantLock();

    public static ConfigurationFactory getInstance() {
        // Double-checked locking: the second null check inside LOCK stops two threads from each
        // building a factory.
        if (configFactory == null) {
            LOCK.lock();
            try {
                if (configFactory == null) {
                    boolean found = false;
                    ConfigurationFactory factory = new AmberConfigurationFactory();
                    ConfigurationFactory tmpConfigFactory = null;
                    if (factory.isActive()) {
                        tmpConfigFactory = factory;
                        found = true;
                    }
                    if (!found) {
                        factory = new YamlConfigurationFactory();
                        if (factory.isActive()) {
                            tmpConfigFactory = factory;
                            found = true;
                        }
                    }

                    if (!found) {
                        factory = new JsonConfigurationFactory();
                        if (factory.isActive()) {
                            tmpConfigFactory = factory;
                            found = true;
                        }
                    }

                    if (!found) {
                        Logger.warn("No configuration file is found, use default settings instead.");
                        tmpConfigFactory = new DefaultFactory();
                    }

                    Logger.info("Using configurationFactory [{}]", tmpConfigFactory);
                    // The return value is not kept; the factory stores the result in its config
                    // field, which getConfiguration returns.
                    tmpConfigFactory.createConfiguration();
                    configFactory = tmpConfigFactory;
                    // Runs after configFactory is assigned; correctConfiguration only needs this
                    // factory's own config.
                    configFactory.correctConfiguration();
                    Logger.info(configFactory.getConfiguration());
                }
            } finally {
                LOCK.unlock();
            }
        }
        return configFactory;
    }

    public Configuration getConfiguration() {
        return config;
    }

    protected abstract boolean isActive();

    public abstract String getConfigFile();

    protected abstract Configuration createConfiguration();

    /**
     * Applies the profile file of the configuration just built, if it names a profile.
     */
    protected void correctConfiguration() {
        String profile = config.getProfile();
        if (Strings.isNotEmpty(profile)) {
            correctConfiguration(profile);
        }
    }

    protected void correctConfiguration(final String profile) {
        String configFile = getConfigFile();
        // Example: config file log4x.yaml with profile dev gives log4x-dev.yaml; the split is at
        // the last dot, so log4x.test.json gives log4x.test-dev.json.
        int pos = configFile.lastIndexOf(".");
        String fileName = configFile.substring(0, pos) + "-" + profile;
        String profileConfigFile = fileName + configFile.substring(pos);
        Logger.info("Found profile [{}], reload configuration by [{}]", profile, profileConfigFile);
        ConfigurationSource source = getInputFromResource(profileConfigFile, null);
        try {
            // A missing profile file leaves both the base settings and the profile unchanged.
            if (source != null) {
                config.reload(source);
            }
        } catch (Exception e) {
            Logger.error("读取配置文件[{}]失败, 使用默认环境配置: {}", profileConfigFile, e.getMessage());
            // With the profile cleared, correctConfiguration skips the overlay if it runs again on
            // this configuration.
            config.setProfile("");
        }
    }

    protected Configuration createConfiguration(InputStream is) {
        ConfigurationSource source = null;
        try {
            // If reading the stream fails, the error is logged and a null source reaches the
            // subclass's createConfiguration.
            source = new ConfigurationSource(is);
        } catch (IOException ioe) {
            Logger.error(ioe);
        }
        return createConfiguration(source);
    }

    protected abstract Configuration createConfiguration(ConfigurationSource source);

    /**
     * 配置信息重新初始化，包括分区信息的重构
     */
    public void reconfigure() {
        // The no-argument createConfiguration reloads from the subclass's own file; DefaultFactory
        // overrides this method to do nothing.
        createConfiguration();
        correctConfiguration();
        TypeMapper.reset();
        Log4xManager.client().resetConfig();
    }

    /**
     * 配置信息重新初始化，包括分区信息的重构
     */
    public void reconfigure(InputStream is) {
        // The returned Configuration is ignored; the following steps read the config field the
        // subclass sets.
        createConfiguration(is);
        correctConfiguration();
        TypeMapper.reset();
        Log4xManager.client().resetConfig();
    }

    protected ConfigurationSource getInputFromResource(String resource, ClassLoader loader) {
        final URL url;
        // Only an existing regular file is accepted; otherwise url stays null and the method
        // returns null.
        if (useAgentConfigDir) {
            File file = new File(resource);
            URL tmpUrl = null;
            if(file.exists() && file.isFile()) {
                try {
                    tmpUrl = file.toURI().toURL();
                } catch (MalformedURLException e) {
                    Logger.error(e.getMessage());
                }
            }
            url = tmpUrl;
        } else {
            // correctConfiguration passes a null loader here.
            url = Loader.getResource(resource, loader);
        }
        // Every failure path returns null, and correctConfiguration then skips the reload.
        if (url == null) {
            return null;
        }
        final InputStream is;
        try {
            is = url.openStream();
        } catch (IOException ioe) {
            Logger.error(ioe);
            return null;
        }
        if (is == null) {
            return null;
        }

        // For a file URL the source is built with the File, otherwise with the URL; a URI syntax
        // error falls through to the URL form.
        if (FileUtils.isFile(url)) {
            try {
                return new ConfigurationSource(is, FileUtils.fileFromUri(url.toURI()));
            } catch (URISyntaxException ex) {
                Logger.error(ex.getMessage());
            }
        }
        return new ConfigurationSource(is, url);
    }

    /**
     * Fallback when no other factory is active: it has no file, and each createConfiguration
     * variant builds a fresh DefaultConfiguration and ignores its input.
     */
    private static class DefaultFactory extends ConfigurationFactory {

        @Override
        protected boolean isActive() {
            return true;
        }

        @Override
        public String getConfigFile() {
            return null;
        }

        @Override
        public Configuration createConfiguration() {
            config = new DefaultConfiguration();
            return config;
        }

        @Override
        protected Configuration createConfiguration(InputStream is) {
            return createConfiguration();
        }

        @Override
        protected Configuration createConfiguration(ConfigurationSource source) {
            return createConfiguration();
        }

        /**
         * Empty, so reconfigure on the default factory leaves the configuration, TypeMapper and
         * client untouched.
         */
        @Override
        public void reconfigure() {
        }
    }
}
