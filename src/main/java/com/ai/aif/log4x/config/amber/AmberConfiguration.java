/*
 * Adds no behaviour to YamlConfiguration; the distinct type alone tells a configuration read from
 * Amber apart from other YAML sources.
 */
package com.ai.aif.log4x.config.amber;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.yaml.YamlConfiguration;

/**
 * The YAML configuration read from the Amber configuration centre.
 */
public class AmberConfiguration extends YamlConfiguration {

	private static final long serialVersionUID = 1L;

	public AmberConfiguration(ConfigurationSource source) {
		super(source);
	}
}
