/*
 * Parses YAML with a Jackson ObjectMapper backed by YAMLFactory into a JsonNode tree and hands it
 * to the inherited JSON loading, so YAML and JSON share one mapping. The constructor catches any
 * load failure and only logs it.
 */
package com.ai.aif.log4x.config.yaml;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.json.JsonConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import org.pmw.tinylog.Logger;

/**
 * Configuration read from a YAML source. Falls back to the "file" producer
 * type when no Kafka settings are present.
 */
public class YamlConfiguration extends JsonConfiguration {

	public YamlConfiguration(final ConfigurationSource source) {
		try {
			reload(source);
		} catch (Exception e) {
			Logger.error("读取YML配置文件失败, 使用默认环境配置: {}", e.getMessage());
		}
	}

	public void reload(ConfigurationSource source) throws Exception {
		ObjectMapper objMapper = new ObjectMapper(new YAMLFactory());		
		JsonNode rootNode = objMapper.readTree(source.getInputStream());		
		loadConfiguration(rootNode);
		// The file producer is chosen unless at least one broker entry was loaded or a Kafka REST
		// server is set. For example, an empty broker map with a null REST server switches output
		// to file.
		if (!(messageBrokerMap.size() >= 1 || getKafkaRestServer() != null)) {
			Logger.error("未找到Kafka配置信息，使用[{}]类型输出日志数据", "file");
			this.setProducerType("file");
		}
	}

}
