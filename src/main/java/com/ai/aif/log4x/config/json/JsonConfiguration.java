/*
 * Builds the logging agent's settings from a JSON source. It fills the inherited
 * DefaultConfiguration state through setters and shared maps. The public constructor calls reload,
 * which parses the stream with a lenient Jackson ObjectMapper and passes the root node to
 * loadConfiguration. That method reads each known top-level key and hands nested sections
 * (message, kafka, kafka-rest, file, envPropertySource, envConstLabels, configExt) to private
 * loaders. Keys missing from the JSON leave the inherited value untouched, and for several
 * identity keys a non-blank value from Strings.getPropertyOrEnv wins over the JSON text.
 */
package com.ai.aif.log4x.config.json;

import com.ai.aif.log4x.config.ConfigurationSource;
import com.ai.aif.log4x.config.CustomMessage;
import com.ai.aif.log4x.config.DefaultConfiguration;
import com.ai.aif.log4x.config.Property;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.Strings;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class JsonConfiguration extends DefaultConfiguration {

	/**
	 * Reads no source, so only the values set by the DefaultConfiguration constructor are present
	 * until reload is called.
	 */
	protected JsonConfiguration() {
		super();
	}

	public JsonConfiguration(ConfigurationSource source) {
		super();
		// Any Exception from parsing or loading is logged and does not escape the constructor;
		// settings applied before the failing step stay in place and the rest keep their defaults.
		try {
			reload(source);
		} catch (Exception e) {
			Logger.error("读取JSON配置文件失败, 使用默认环境配置: {}", e.getMessage());
		}
	}

	@Override
	public void reload(ConfigurationSource source) throws Exception {
		// A new mapper is built on every call, and stream or parse errors propagate to the caller
		// unchanged.
		ObjectMapper objMapper = new ObjectMapper();
		// The three parser features accept comments, unquoted field names and single-quoted
		// strings, so a hand-edited file such as {traceEnabled: 'true'} still parses.
		objMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		objMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		objMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		JsonNode rootNode = objMapper.readTree(source.getInputStream());
		loadConfiguration(rootNode);

		// 如果没有找到正确的Kafka配置的话, 就使用输出到文件方式
		if (messageBrokerMap.size() < 1 && getKafkaRestServer() == null) {
			Logger.error("未找到Kafka配置信息，使用[{}]类型输出日志数据", "file");
			setProducerType("file");
		}
	}

	/**
	 * Every key is guarded by has, so an absent key keeps the current value. Setters run in the
	 * order written here, not in the order of the JSON. checkSecurityAuthConfig runs last, so it
	 * sees every security field read in this method.
	 */
	protected void loadConfiguration(JsonNode rootNode) {

		if (rootNode.has("log4x.profile")) {
			this.setProfile(rootNode.get("log4x.profile").asText(""));
		}

		if (rootNode.has("applicationRegisterAddress")) {
			// The JSON key only gates the lookup. The value comes from
			// profiler.application.register.addr, and the JSON text is used only when that lookup
			// is blank.
			String applicationRegisterAddress = Strings.getPropertyOrEnv("profiler.application.register.addr");
			if (Strings.isNotBlank(applicationRegisterAddress)) {
				this.setApplicationRegisterAddress(applicationRegisterAddress);
			} else {
				this.setApplicationRegisterAddress(rootNode.get("applicationRegisterAddress").asText(""));
			}
		}

		if (rootNode.has("appRegisterAddress")) {
			// Same rule as above, except that the lookup key matches the JSON key name.
			String appRegisterAddress = Strings.getPropertyOrEnv("appRegisterAddress");
			if (Strings.isNotBlank(appRegisterAddress)) {
				this.setAppRegisterAddress(appRegisterAddress);
			} else {
				this.setAppRegisterAddress(rootNode.get("appRegisterAddress").asText(""));
			}
		}

		if (rootNode.has("traceEnabled")) {
			this.setTraceEnabled(rootNode.get("traceEnabled").asBoolean());
		}

		if (rootNode.has("logEnabled")) {
			this.setLogEnabled(rootNode.get("logEnabled").asBoolean());
		}

		if (rootNode.has("metricEnabled")) {
			this.setMetricEnabled(rootNode.get("metricEnabled").asBoolean());
		}

		if (rootNode.has("customTraceEnabled")) {
			this.setTraceEnabled(rootNode.get("customTraceEnabled").asBoolean());
		}

		// asInt yields 0 for values that are not numeric, so a malformed size becomes 0 rather
		// than raising an error.
		if (rootNode.has("localBufferSize")) {
			this.setLocalBufferSize(rootNode.get("localBufferSize").asInt());
		}

		if (rootNode.has("messageBatchSize")) {
			this.setMessageBatchSize(rootNode.get("messageBatchSize").asInt());
		}

		if (rootNode.has("debugLevel")) {
			this.setDebugLevel(rootNode.get("debugLevel").asText());
		}

		if (rootNode.has("selfMonitorEnabled")) {
			this.setSelfMonitorEnabled(rootNode.get("selfMonitorEnabled").asBoolean());
		}

		if (rootNode.has("sysCode")) {
			// sysCode, applicationName and channel follow the same override rule, with the lookup
			// keys sysCode, log4x.applicationName and channel.
			String sysCode = Strings.getPropertyOrEnv("sysCode", null);
			if (Strings.isNotBlank(sysCode)) {
				this.setSysCode(sysCode);
			} else {
				this.setSysCode(rootNode.get("sysCode").asText());
			}
		}

		if (rootNode.has("applicationName")) {
			String applicationName = Strings.getPropertyOrEnv("log4x.applicationName", null);
			if (Strings.isNotBlank(applicationName)) {
				this.setApplicationName(applicationName);
			} else {
				this.setApplicationName(rootNode.get("applicationName").asText());
			}
		}

		if (rootNode.has("channel")) {
			String channel = Strings.getPropertyOrEnv("channel", null);
			if (Strings.isNotBlank(channel)) {
				this.setChannel(channel);
			} else {
				this.setChannel(rootNode.get("channel").asText());
			}
		}

		if (rootNode.has("paramMaxLength")) {
			setParamMaxLength(rootNode.get("paramMaxLength").asInt());
		}

		if (rootNode.has("useSecurityAuth")) {
			setUseSecurityAuth(rootNode.get("useSecurityAuth").asBoolean());
		}

		if (rootNode.has("userKeytabFile")) {
			setUserKeytabFile(rootNode.get("userKeytabFile").asText());
		}

		if (rootNode.has("userPrincipal")) {
			setUserPrincipal(rootNode.get("userPrincipal").asText());
		}

		if (rootNode.has("securityFileDir")) {
			setSecurityFileDir(rootNode.get("securityFileDir").asText());
		}

		if (rootNode.has("krbConfFile")) {
			setKrbConfFile(rootNode.get("krbConfFile").asText());
		}

		// Only an array is read; each element's text goes to addFilter, and a non-array value is
		// ignored.
		if (rootNode.has("filters")) {
			JsonNode filtersNode = rootNode.get("filters");
			if (filtersNode.isArray()) {
				for (JsonNode filterNode : filtersNode) {
					this.addFilter(filterNode.asText());
				}
			}
		}

		// Each element must be an object with group and values. If either is missing, get returns
		// null and the next call throws NullPointerException. Example: {group:"g1",
		// values:["a","b"]} calls addServices("g1", [a, b]); a non-array values field skips that
		// group.
		if (rootNode.has("services")) {
			JsonNode servicesNode = rootNode.get("services");
			if (servicesNode.isArray()) {
				for (JsonNode groupServiceNode : servicesNode) {
					String group = groupServiceNode.get("group").asText();
					JsonNode valuesNode = groupServiceNode.get("values");
					if (valuesNode.isArray()) {
						List<String> valueList = new ArrayList<>();
						for (JsonNode valueNode : valuesNode) {
							valueList.add(valueNode.asText());
						}
						this.addServices(group, valueList);
					}
				}
			}
		}

		// Both env sections are loaded before the producer and Kafka sections, and their loaders
		// add to maps returned by the inherited getters instead of replacing them.
		if (rootNode.has("envPropertySource")) {
			loadEnvPropertySourceConfiguration(rootNode.get("envPropertySource"));
		}

		if (rootNode.has("envConstLabels")) {
			loadEnvConstLabelsConfiguration(rootNode.get("envConstLabels"));
		}

		// This value can still be replaced with "file" by reload once all sections have been read.
		if (rootNode.has("producerType")) {
			this.setProducerType(rootNode.get("producerType").asText());
		}

		if (rootNode.has("producerApi")) {
			this.setProducerApi(rootNode.get("producerApi").asText());
		}

		if (rootNode.has("producerIntervalsCheckMs")) {
			this.setProducerIntervalsCheckMs(rootNode.get("producerIntervalsCheckMs").asInt());
		}

		if (rootNode.has("message")) {
			loadMessageConfiguration(rootNode.get("message"));
		}

		if (rootNode.has("kafka")) {
			loadKafkaConfiguration(rootNode.get("kafka"));
		}

		if (rootNode.has("kafka-rest")) {
			loadKafkaRestConfiguration(rootNode.get("kafka-rest"));
		}

		if (rootNode.has("file")) {
			loadFileConfiguration(rootNode.get("file"));
		}

		if (rootNode.has("timeSyncEnabled")) {
			setTimeSyncEnabled(rootNode.get("timeSyncEnabled").asBoolean());
		}

		if (rootNode.has("ntpServer")) {
			setNtpServer(rootNode.get("ntpServer").asText());
		}

		if (rootNode.has("sqlParamCollectEnabled")) {
			setSqlParamCollectEnabled(rootNode.get("sqlParamCollectEnabled").asBoolean());
		}

		if (rootNode.has("configExt")) {
			loadConfigExt(rootNode.get("configExt"));
		}
		if (rootNode.has("fileSpoolSize")) {
			setFileSpoolSize(rootNode.get("fileSpoolSize").asInt());
		}

		// 检查安全认证需要的配置信息
		checkSecurityAuthConfig();
	}

	/**
	 * Handles four fixed sections (default, trace, log, metric) plus a custom array. Missing
	 * sections and keys leave the current values in place.
	 */
	private void loadMessageConfiguration(JsonNode messageNode) {
		// default message
		if (messageNode.has("default")) {
			JsonNode defaultNode = messageNode.get("default");
			if (defaultNode.has("topic"))
				this.setMsgTopic(defaultNode.get("topic").asText());
			if (defaultNode.has("bufferFullPolicy"))
				this.setDefaultBufferFullPolicy(defaultNode.get("bufferFullPolicy").asText());
			if (defaultNode.has("fetchMetaFieldImplClass"))
				this.setFetchMetaFieldImplClass(defaultNode.get("fetchMetaFieldImplClass").asText());
			if (defaultNode.has("backupPolicy"))
				this.setDefaultBackupPolicy(defaultNode.get("backupPolicy").asText());
			if (defaultNode.has("failurePolicy"))
				this.setDefaultFailurePolicy(defaultNode.get("failurePolicy").asText());
			if (defaultNode.has("charset"))
				this.setDefaultCharset(Charset.forName(defaultNode.get("charset").asText()));
			if (defaultNode.has("envVariablesName")) {
				// Both center and cluster must be present, or get returns null and asText throws.
				// A fresh map holding exactly these two keys is passed to the setter.
				Map<String, String> envVariablesNameMap = new HashMap<>();
				JsonNode envVariablesNameNode = defaultNode.get("envVariablesName");
				envVariablesNameMap.put("center", envVariablesNameNode.get("center").asText());
				envVariablesNameMap.put("cluster", envVariablesNameNode.get("cluster").asText());
				this.setEnvVariablesName(envVariablesNameMap);
			}
		}

		if (messageNode.has("trace")) {
			JsonNode traceNode = messageNode.get("trace");
			if (traceNode.has("topic"))
				this.setTraceTopic(traceNode.get("topic").asText());
			if (traceNode.has("probeType"))
				this.setProbeType(traceNode.get("probeType").asText());
			if (traceNode.has("sampleRatio"))
				this.setSampleRatio(traceNode.get("sampleRatio").asText());
			if (traceNode.has("isEntrance"))
				this.setEntrance(traceNode.get("isEntrance").asBoolean());
			if (traceNode.has("bufferFullPolicy"))
				this.setBufferFullPolicyOfTrace(traceNode.get("bufferFullPolicy").asText());
			if (traceNode.has("backupPolicy"))
				this.setBackupPolicyOfTrace(traceNode.get("backupPolicy").asText());
			if (traceNode.has("failurePolicy"))
				this.setFailurePolicyOfTrace(traceNode.get("failurePolicy").asText());
			if (traceNode.has("charset"))
				this.setTraceCharset(Charset.forName(traceNode.get("charset").asText()));
			if (traceNode.has("partitioningByKey"))
				this.setPartitioningByKey(traceNode.get("partitioningByKey").asBoolean());
			if (traceNode.has("maskEnabled"))
				this.setTraceMaskEnabled(traceNode.get("maskEnabled").asBoolean());
			if (traceNode.has("mask")) {
				JsonNode maskNode = traceNode.get("mask");
				// traceMaskPattern is an inherited map filled in place, so the rules here replace
				// its contents only when mask is an array.
				loadMaskConfiguration(maskNode, traceMaskPattern);
			}
		}

		if (messageNode.has("log")) {
			JsonNode logNode = messageNode.get("log");
			if (logNode.has("topic"))
				this.setLogTopic(logNode.get("topic").asText());
			if (logNode.has("bufferFullPolicy"))
				this.setBufferFullPolicyOfLog(logNode.get("bufferFullPolicy").asText());
			if (logNode.has("maskEnabled"))
				this.setLogMaskEnabled(logNode.get("maskEnabled").asBoolean());
			if (logNode.has("backupPolicy"))
				this.setBackupPolicyOfLog(logNode.get("backupPolicy").asText());
			if (logNode.has("failurePolicy"))
				this.setFailurePolicyOfLog(logNode.get("failurePolicy").asText());
			if (logNode.has("charset"))
				this.setLogCharset(Charset.forName(logNode.get("charset").asText()));
			if (logNode.has("mask")) {
				JsonNode maskNode = logNode.get("mask");
				loadMaskConfiguration(maskNode, logMaskPattern);
			}
		}

		if (messageNode.has("metric")) {
			JsonNode metricNode = messageNode.get("metric");
			if (metricNode.has("topic"))
				this.setMetricTopic(metricNode.get("topic").asText());
			if (metricNode.has("bufferFullPolicy"))
				this.setBufferFullPolicyOfMetric(metricNode.get("bufferFullPolicy").asText());
			if (metricNode.has("timeInterval"))
				this.setTimeInterval(metricNode.get("timeInterval").asInt());
			if (metricNode.has("backupPolicy"))
				this.setBackupPolicyOfMetric(metricNode.get("backupPolicy").asText());
			if (metricNode.has("failurePolicy"))
				this.setFailurePolicyOfMetric(metricNode.get("failurePolicy").asText());
			if (metricNode.has("charset"))
				this.setMetricCharset(Charset.forName(metricNode.get("charset").asText()));
			if (metricNode.has("thread"))
				loadThreadMetricConfiguration(metricNode.get("thread"));
			if (metricNode.has("dataSource"))
				loadDataSourceMetricConfiguration(metricNode.get("dataSource"));
		}

		if (messageNode.has("custom")) {
			JsonNode customMessageNodes = messageNode.get("custom");
			if (customMessageNodes.isArray()) {
				// The list is cleared only when custom is an array, so a non-array value keeps the
				// existing custom messages. Each element needs name and topic, otherwise get
				// returns null and asText throws.
				customMessageConf.clear();
				for (JsonNode customMessageNode : customMessageNodes) {
					CustomMessage cm = new CustomMessage();
					cm.setName(customMessageNode.get("name").asText());
					cm.setTopic(customMessageNode.get("topic").asText());
					if (customMessageNode.has("bufferFullPolicy"))
						cm.setBufferFullPolicy(customMessageNode.get("bufferFullPolicy").asText());
					if (customMessageNode.has("maskEnabled"))
						cm.setMaskEnabled(customMessageNode.get("maskEnabled").asBoolean());
					if (customMessageNode.has("backupPolicy"))
						cm.setBackupPolicy(customMessageNode.get("backupPolicy").asText());
					if (customMessageNode.has("failurePolicy"))
						cm.setFailurePolicy(customMessageNode.get("failurePolicy").asText());
					if (customMessageNode.has("charset"))
						cm.setCharset(Charset.forName(customMessageNode.get("charset").asText()));
					if (customMessageNode.has("mask")) {
						JsonNode maskNode = customMessageNode.get("mask");
						// Mask rules go into the map owned by this CustomMessage, separate from
						// the trace and log maps.
						loadMaskConfiguration(maskNode, cm.getMaskPattern());
					}
					customMessageConf.add(cm);
				}
			}
		}
	}

	/**
	 * Fills the caller's map in place. A non-array node leaves the map untouched, while an array,
	 * even an empty one, clears it first. Each element needs name, type and pattern keys; elements
	 * with a blank value are skipped, and a later duplicate name replaces an earlier one. An
	 * invalid regex makes Pattern.compile throw PatternSyntaxException. Example: [{name:"phone",
	 * type:"t", pattern:"\\d{11}"}] stores phone mapped to a Property of "t" and the compiled
	 * pattern.
	 */
	private void loadMaskConfiguration(JsonNode maskNode, Map<String, Property<String, Pattern>> maskPatternMap) {
		if (maskNode.isArray()) {
			maskPatternMap.clear();
			for (JsonNode patternNode : maskNode) {
				String maskName = patternNode.get("name").asText();
				String maskType = patternNode.get("type").asText();
				String maskPattern = patternNode.get("pattern").asText();
				if (Strings.isNotBlank(maskName) && Strings.isNotBlank(maskType) && Strings.isNotBlank(maskPattern)) {
					maskPatternMap.put(maskName, new Property<String, Pattern>(maskType, Pattern.compile(maskPattern)));
				}
			}
		}
	}

	/**
	 * Categories are added to threadGatheringCategory without clearing it, so earlier names remain
	 * and a repeated name takes the last pattern. An entry without name is skipped, but an entry
	 * with a name and no pattern throws NullPointerException.
	 */
	private void loadThreadMetricConfiguration(JsonNode threadNode) {
		if (threadNode.has("enabled")) {
			this.setThreadGatheringEnabled(threadNode.get("enabled").asBoolean());
		}
		if (threadNode.has("dumpThreshold")) {
			this.setThreadDumpThreshold(threadNode.get("dumpThreshold").asText());
		}
		if (threadNode.has("category")) {
			JsonNode threadCatNodes = threadNode.get("category");
			if (threadCatNodes.isArray()) {
				for (JsonNode threadCatNode : threadCatNodes) {
					if (threadCatNode.has("name")) {
						String threadName = threadCatNode.get("name").asText();
						String threadPattern = threadCatNode.get("pattern").asText();
						this.threadGatheringCategory.put(threadName, threadPattern);
					}
				}
			}
		}
	}

	private void loadDataSourceMetricConfiguration(JsonNode dataSourceNode) {
		if (dataSourceNode.has("enabled")) {
			this.setDataSourceGatheringEnabled(dataSourceNode.get("enabled").asBoolean());
		}
		if (dataSourceNode.has("type")) {
			this.setDataSourceGatheringType(dataSourceNode.get("type").asText());
		}
	}

	/**
	 * Stores one Properties per broker name in messageBrokerMap. defaultProps is filled from the
	 * default object first. Every other top-level key becomes a broker whose Properties use
	 * defaultProps as their defaults table, so getProperty falls back to default values, while
	 * get, keySet and entrySet show only that broker's own keys. Without a default object,
	 * defaultProps stays empty and no default entry is stored.
	 */
	private void loadKafkaConfiguration(JsonNode kafkaNode) {
		Properties defaultProps = new Properties();
		if (kafkaNode.has("default")) {
			Iterator<Map.Entry<String, JsonNode>> fields = kafkaNode.get("default").fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				defaultProps.setProperty(field.getKey(), field.getValue().asText());
			}
			// The non-blank lookup result for kafka.default replaces bootstrap.servers after the
			// JSON fields have been copied, so it wins over the file.
			String bootstrapServer = Strings.getPropertyOrEnv("kafka.default");
			if (Strings.isNotBlank(bootstrapServer)) {
				defaultProps.setProperty("bootstrap.servers", bootstrapServer);
			}
			messageBrokerMap.put("default", defaultProps);
		}

		// 任意扩展(可扩展出任意数量的broker, 均继承default的配置)
		Iterator<Map.Entry<String, JsonNode>> entryIterator = kafkaNode.fields();
		// fields() walks the keys in document order, including default, which is skipped below. A
		// broker whose value is not an object has no fields, so it gets an entry holding only the
		// defaults.
		while (entryIterator.hasNext()) {
			Map.Entry<String, JsonNode> nodeEntry = entryIterator.next();
			// broker-name
			String brokerName = nodeEntry.getKey();
			// broker-node, 包含子属性
			JsonNode brokerNode = nodeEntry.getValue();

			if (!Strings.equals(brokerName, "default")) {
				// The defaults table is referenced, not copied, so all brokers share one
				// defaultProps, which is already complete here. Example: default
				// {bootstrap.servers:"h1:9092", acks:"1"} with trace {acks:"all"} gives
				// trace.getProperty("acks") = "all" and trace.getProperty("bootstrap.servers") =
				// "h1:9092".
				Properties props = new Properties(defaultProps);
				Iterator<Map.Entry<String, JsonNode>> fields = brokerNode.fields();
				while (fields.hasNext()) {
					Map.Entry<String, JsonNode> field = fields.next();
					props.setProperty(field.getKey(), field.getValue().asText());
				}
				// The override key is kafka. plus the broker name, for example kafka.trace for the
				// trace broker.
				String bootstrapServer = Strings.getPropertyOrEnv("kafka." + brokerName);
				if (Strings.isNotBlank(bootstrapServer)) {
					props.setProperty("bootstrap.servers", bootstrapServer);
				}
				messageBrokerMap.put(brokerName, props);
			}
		}
	}

	/**
	 * Setting server here is what stops reload from switching to the file producer when no Kafka
	 * brokers were loaded.
	 */
	private void loadKafkaRestConfiguration(JsonNode kafkaRestNode) {
		if (kafkaRestNode.has("server")) {
			this.setKafkaRestServer(kafkaRestNode.get("server").asText());
		}
		if (kafkaRestNode.has("base64Enabled")) {
			this.setKafkaRestBase64Enabled(kafkaRestNode.get("base64Enabled").asBoolean());
		}
		if (kafkaRestNode.has("username")) {
			this.setKafkaRestUsername(kafkaRestNode.get("username").asText());
		}
		if (kafkaRestNode.has("password")) {
			this.setKafkaRestPassword(kafkaRestNode.get("password").asText());
		}
		if (kafkaRestNode.has("batchSize")) {
			this.setKafkaRestBatchSize(kafkaRestNode.get("batchSize").asInt());
		}
		if (kafkaRestNode.has("flushIntervalMs")) {
			this.setKafkaRestFlushIntervalMs(kafkaRestNode.get("flushIntervalMs").asInt());
		}
		if (kafkaRestNode.has("maxSendThread")) {
			this.setKafkaRestMaxSendThread(kafkaRestNode.get("maxSendThread").asInt());
		}
		if (kafkaRestNode.has("retryTimes")) {
			this.setKafkaRestRetryTimes(kafkaRestNode.get("retryTimes").asInt());
		}
		if (kafkaRestNode.has("keepAliveMinutes")) {
			this.setKafkaRestKeepAliveMinutes(kafkaRestNode.get("keepAliveMinutes").asInt());
		}
		if (kafkaRestNode.has("retryBackOffMills")) {
			this.setKafkaRestRetryBackOffMills(kafkaRestNode.get("retryBackOffMills").asInt());
		}
		if (kafkaRestNode.has("intervalsCheckMs")){
			this.setKafkaRestIntervalsCheckMs(kafkaRestNode.get("intervalsCheckMs").asInt());
		}
	}

	private void loadKafkaConfigurationBak(JsonNode kafkaNode) {
		Properties defaultProps = new Properties();
		if (kafkaNode.has("default")) {
			Iterator<Map.Entry<String, JsonNode>> fields = kafkaNode.get("default").fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				defaultProps.setProperty(field.getKey(), field.getValue().asText());
			}
			messageBrokerMap.put("default", defaultProps);
		}

		if (kafkaNode.has("trace")) {
			Properties props = new Properties(defaultProps);
			Iterator<Map.Entry<String, JsonNode>> fields = kafkaNode.get("trace").fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				props.setProperty(field.getKey(), field.getValue().asText());
			}
			messageBrokerMap.put("trace", props);
		}

		if (kafkaNode.has("log")) {
			Properties props = new Properties(defaultProps);
			Iterator<Map.Entry<String, JsonNode>> fields = kafkaNode.get("log").fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				props.setProperty(field.getKey(), field.getValue().asText());
			}
			messageBrokerMap.put("log", props);
		}

		if (kafkaNode.has("metric")) {
			Properties props = new Properties(defaultProps);
			Iterator<Map.Entry<String, JsonNode>> fields = kafkaNode.get("metric").fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				props.setProperty(field.getKey(), field.getValue().asText());
			}
			messageBrokerMap.put("metric", props);
		}
	}

	/**
	 * Each key is optional; bufferSize and maxHistory go through asInt, so non-numeric text
	 * becomes 0.
	 */
	private void loadFileConfiguration(JsonNode fileNode) {
		if (fileNode.has("dataDir")) {
			this.setDataDir(fileNode.get("dataDir").asText());
		}
		if (fileNode.has("bufferedIO")) {
			this.setBufferedIO(fileNode.get("bufferedIO").asBoolean());
		}
		if (fileNode.has("bufferSize")) {
			this.setBufferSize(fileNode.get("bufferSize").asInt());
		}
		if (fileNode.has("maxHistory")) {
			this.setMaxHistory(fileNode.get("maxHistory").asInt());
		}
		if (fileNode.has("fileNamePattern")) {
			this.setFileNamePattern(fileNode.get("fileNamePattern").asText());
		}
	}

	/**
	 * The JSON value is a lookup key, not the stored value: each field name is stored with what
	 * Strings.getPropertyOrEnv returns for that field's text. Example: {host:"HOSTNAME"} stores
	 * the lookup result for HOSTNAME under host. A blank result is skipped, so any earlier entry
	 * for that name is kept.
	 */
	private void loadEnvPropertySourceConfiguration(JsonNode envPropertyNode) {
		Map<String, String> envPropertySource = getEnvPropertySource();
		Iterator<Map.Entry<String, JsonNode>> it = envPropertyNode.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> field = it.next();
			String key = field.getKey();
			String value = Strings.getPropertyOrEnv(field.getValue().asText());
			if (Strings.isNotBlank(value)) {
				envPropertySource.put(key, value);
			}
		}
	}

	/**
	 * Same lookup rule as loadEnvPropertySourceConfiguration, writing in place into the map from
	 * getEnvConstLabels.
	 */
	private void loadEnvConstLabelsConfiguration(JsonNode envConstLabelsNode) {
		Map<String, String> envConstLabels = getEnvConstLabels();
		Iterator<Map.Entry<String, JsonNode>> it = envConstLabelsNode.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> field = it.next();
			String key = field.getKey();
			String value = Strings.getPropertyOrEnv(field.getValue().asText());
			if (Strings.isNotBlank(value)) {
				envConstLabels.put(key, value);
			}
		}
	}

	/**
	 * Only an array is read. Each element needs key and value fields, or get returns null and
	 * asText throws, and pairs where either value is blank are skipped.
	 */
	private void loadConfigExt(JsonNode configExtNode) {
		if (configExtNode.isArray()) {
			for (JsonNode extNode : configExtNode) {
				String key = extNode.get("key").asText();
				String value = extNode.get("value").asText();
				if (Strings.isNotBlank(key) && Strings.isNotBlank(value)) {
					setConfigExt(key, value);
				}
			}
		}
	}
}
