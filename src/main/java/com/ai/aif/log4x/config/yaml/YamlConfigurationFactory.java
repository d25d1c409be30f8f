/*
 * Chooses the YAML file to load and builds a YamlConfiguration from it. The constructor first
 * checks the log4xYmlFilePath system property for an existing regular file, setting the inherited
 * useAgentConfigDir flag and keeping the file's URL. Only when that flag is still false does it
 * search log4x.yml and then log4x.yaml through Loader, taking the first one found.
 * createConfiguration reads from whichever source the constructor chose.
 */
package com.ai.aif.log4x.config.yaml;

import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationException;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.ConfigurationSource;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.Loader;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * YAML configuration factory. Uses the file named by the system property
 * log4xYmlFilePath if it exists, otherwise looks for log4x.yml or log4x.yaml
 * in the classpath.
 */
public class YamlConfigurationFactory extends ConfigurationFactory {

	private String configFile;
	private static final String[] configFiles = { "log4x.yml", "log4x.yaml" };
	private boolean active = false;

	private URL log4xConfigFileUrl = null;

	public YamlConfigurationFactory() {

		String log4xYmlFilePath = System.getProperty("log4xYmlFilePath");
		if (Strings.isNotEmpty(log4xYmlFilePath)) {
			File file = new File(log4xYmlFilePath);
			// A path that names a directory or a missing file is ignored, and the class path
			// search below runs instead.
			if (file.exists() && file.isFile()) {
				useAgentConfigDir = true;
				try {
					log4xConfigFileUrl = file.toURI().toURL();
					active = true;
					configFile = log4xYmlFilePath;
					Logger.info("configFile url: {}", log4xConfigFileUrl);
				} catch (MalformedURLException ex) {
					Logger.error(ex.getMessage());
				}
			}
		}

		if (!(useAgentConfigDir)) {
			// The array order gives log4x.yml priority over log4x.yaml when both exist.
			for (String cf : configFiles) {
				URL url = Loader.getResource(cf, null);
				if (url != null) {
					Logger.info("configFile url: {}", url);
					active = true;
					configFile = cf;
					break;
				}
			}
		}
	}

	protected Configuration createConfiguration() {
		ConfigurationSource source;
		if (useAgentConfigDir) {
			InputStream is;
			try {
				is = log4xConfigFileUrl.openStream();
			} catch (IOException ioe) {
				Logger.error(ioe);
				// An unreadable file returns null rather than throwing, unlike the null-source
				// case in the overload below.
				return null;
			}
			source = new ConfigurationSource(is, log4xConfigFileUrl);
		} else {
			source = getInputFromResource(configFile, null);
		}
		return createConfiguration(source);
	}

	protected Configuration createConfiguration(final ConfigurationSource source) {
		// A null source, for example when neither name was found, ends in ConfigurationException.
		// YAML parse errors do not reach here, because YamlConfiguration logs them itself.
		if (source != null) {
			config = new YamlConfiguration(source);
		} else {
			throw new ConfigurationException("Error occurred when parsing Y[a]ml configuration file " + configFile);
		}
		return config;
	}

	protected boolean isActive() {
		return active;
	}

	public String getConfigFile() {
		return configFile;
	}
}
