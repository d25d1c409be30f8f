/*
 * Builds the log4x configuration from the JSON resource log4x.json. The constructor only looks the
 * resource up through Loader to set the active flag. createConfiguration opens the resource and
 * wraps it in a JsonConfiguration, which it stores in the inherited config field. reconfigure
 * rebuilds that configuration, runs correctConfiguration, resets TypeMapper and then resets the
 * client config, in that order.
 */
package com.ai.aif.log4x.config.json;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.config.ConfigurationException;
import com.ai.aif.log4x.config.ConfigurationFactory;
import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.TypeMapper;
import com.ai.aif.log4x.util.Loader;

import java.net.URL;

public class JsonConfigurationFactory extends ConfigurationFactory {

	private static final String configFile = "log4x.json";
	private boolean active = false;

	public JsonConfigurationFactory() {
		URL url = Loader.getResource(configFile, null);
		if (url != null) {
			active = true;
		}
	}

	protected Configuration createConfiguration() {
		ConfigurationSource source = getInputFromResource(configFile, null);
		return createConfiguration(source);
	}

	protected Configuration createConfiguration(ConfigurationSource source) {
		// A resource that cannot be opened gives a null source, which ends here as a
		// ConfigurationException rather than an empty configuration.
		if (source != null) {
			config = new JsonConfiguration(source);
		} else {
			throw new ConfigurationException(
					"Error occurred when parsing Json configuration file " + configFile);
		}
		return config;
	}

	public void reconfigure() {
		createConfiguration();
		correctConfiguration();
		TypeMapper.reset();
		Log4xManager.client().resetConfig();
	}

	protected boolean isActive() {
		return active;
	}

	public String getConfigFile() {
		return configFile;
	}
}
