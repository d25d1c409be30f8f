/*
 * Defines the settings object read across log4x: feature switches, sampling, topics, buffer-full,
 * backup and failure policies for trace, log and metric, charsets, masking, metric gathering, file
 * backup, Kerberos, registration addresses and kafka-rest batching. reload refills an existing
 * instance from a ConfigurationSource, which ConfigurationFactory uses to lay a profile file over
 * the base settings. The setters in the marked block let settings change at run time, and
 * extending Serializable lets instances be serialized.
 */
package com.ai.aif.log4x.config;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 配置信息
 */
public interface Configuration extends Serializable {

    /**
     * ConfigurationFactory calls this with the profile file's source; if it throws, the factory
     * logs the error and calls setProfile with an empty string.
     */
    void reload(ConfigurationSource source) throws Exception;

    /**
     * A non-empty value makes ConfigurationFactory build a second file name from the profile and
     * reload from that file.
     */
    String getProfile();

    /**
     * TRACE 开关是否开启
     */
    boolean isTraceEnabled();

    /**
     * LOG开关是否开启
     */
    boolean isLogEnabled();

    /**
     * METRIC开关是否开启
     */
    boolean isMetricEnabled();

    /**
     * 自定义TRACE开关是否开启
     */
    boolean isCustomTraceEnabled();

    /**
     * 是否输出log4x自身的DEBUG日志
     */
    boolean isDebugEnabled();

    /**
     * DEBUG日志的级别
     */
    String getDebugLevel();

    /**
     * 是否开启监控Log4x自身的状态
     */
    boolean isSelfMonitorEnabled();

    int getMonitorLogIntervalMs();

    public int getLocalBufferSize();

    float getSampleRatio();

    boolean isEntrance();

    String getProbeType();

    /**
     * 获取动态参数
     */
    String getValueFromEnvPropertySource(String key);

    /**
     * 获取生产者类型
     */
    String getProducerType();

    /**
     * 获取生产者api
     */
    String getProducerApi();

    /**
     * 获取MESSAGE日志的topic
     */
    String getMsgTopic();

    /**
     * 获取TRACE日志的topic
     */
    String getTraceTopic();

    /**
     * 获取LOG日志的topic
     */
    String getLogTopic();

    /**
     * 获取METRIC日志的topic
     */
    String getMetricTopic();

    /**
     * 获取消息批量发送大小
     */
    int getMessageBatchSize();

    /**
     * 获取message broker的配置信息
     */
    Map<String, Properties> getMessageBrokerMap();

    /**
     * 获取自定义消息的配置
     */
    List<CustomMessage> getCustomMessageConf();

    /**
     * 获取本地文件备份数据存储的目录名
     */
    String getDataDir();

    /**
     * 获取当前是否是带buffer的io
     */
    boolean isBufferedIO();

    /**
     * 当前使用的buffer size
     */
    int getBufferSize();

    /**
     * 是否开启滚动策略
     */
    boolean isRollingPolicy();

    /**
     * 获取文件保留个数
     */
    int getMaxHistory();

    /**
     * 获取文件命名模式
     */
    String getFileNamePattern();

    /**
     * 是否开启时间同步功能
     */
    boolean isTimeSyncEnabled();

    /**
     * 获取时间同步的ntp server
     */
    String getNtpServer();

    /**
     * 获取系统code
     */
    String getSysCode();

    /**
     * 获取应用名
     */
    String getApplicationName();

    /**
     * 获取通道
     */
    String getChannel();

    /**
     * 获取map参数长度限制
     */
    int getParamMaxLength();

    /**
     * Each policy group has a default getter followed by one per category, in the order trace,
     * log, metric.
     */
    String getDefaultBufferFullPolicy();

    String getBufferFullPolicyOfTrace();

    String getBufferFullPolicyOfLog();

    String getBufferFullPolicyOfMetric();

    String getDefaultBackupPolicy();

    String getBackupPolicyOfTrace();

    String getBackupPolicyOfLog();

    String getBackupPolicyOfMetric();

    /**
     * The failure-policy getters are split by the charset getters but follow the same
     * default-plus-three pattern.
     */
    String getDefaultFailurePolicy();

    Charset getDefaultCharset();

    Charset getTraceCharset();

    Charset getLogCharset();

    Charset getMetricCharset();

    String getFailurePolicyOfTrace();

    String getFailurePolicyOfLog();

    String getFailurePolicyOfMetric();

    boolean isPartitioningByKey();

    boolean isTraceMaskEnabled();

    boolean isLogMaskEnabled();

    Map<String, Property<String, Pattern>> getTraceMaskPattern();

    Map<String, Property<String, Pattern>> getLogMaskPattern();

    int getTimeInterval();

    boolean isThreadGatheringEnabled();

    float getThreadDumpThreshold();

    boolean isDataSourceGatheringEnabled();

    String getDataSourceGatheringType();

    boolean isSqlParamCollectEnabled();

    Map<String, String> getThreadGatheringCategory();

    List<String> getFilters();

    /**
     * Services are kept per group: getServices reads one group's list, and addServices,
     * addService, removeServices and removeService below take the group as their first argument.
     */
    List<String> getServices(String group);

    /**
     * Unlike the other accessors, these Kerberos and meta-field accessors, along with
     * envVariablesName and envConstLabels, have no get or is prefix.
     */
    boolean useSecurityAuth();

    String userKeytabFile();

    String userPrincipal();

    String securityFileDir();

    String krbConfFile();

    String fetchMetaFieldImplClass();

    Map<String, String> envVariablesName();

    Map<String, String> envConstLabels();

    String getApplicationRegisterAddress();

    String getAppRegisterAddress();

    String getKafkaRestServer();

    boolean isKafkaRestBase64();

    String getKafkaRestUsername();

    String getKafkaRestPassword();

    /**
     * If handed to BatchProcessor, values of zero or less fall back to its defaults, except the
     * flush interval, which then turns timed flushing off.
     */
    int getKafkaRestBatchSize();

    int getKafkaRestFlushIntervalMs();

    int getKafkaRestMaxSendThread();

    int getKafkaRestRetryTimes();

    int getKafkaRestKeepAliveMinutes();

    int getKafkaRestRetryBackOffMills();

    int getKafkaRestIntervalsCheckMs();

    Map<String, String> getConfigExt();

    /**
     * These two are the only setters outside the dynamic-configuration block.
     */
    void setApplicationRegisterAddress(String applicationRegisterAddress);

    void setAppRegisterAddress(String appRegisterAddress);

    //以下为动态配置使用 begin
    void setProfile(String profile);

    void setTraceEnabled(boolean traceEnabled);

    void setLogEnabled(boolean logEnabled);

    void setMetricEnabled(boolean metricEnabled);

    void setCustomTraceEnabled(boolean customTraceEnabled);

    void setMessageBatchSize(int messageBatchSize);

    void setDebugLevel(String debugLevel);

    /**
     * Takes text although getSampleRatio returns a float; setThreadDumpThreshold does the same for
     * getThreadDumpThreshold.
     */
    void setSampleRatio(String sampleRatio);

    void setEntrance(boolean entrance);

    void setProducerType(String producerType);

    void setMsgTopic(String topic);

    void setTraceTopic(String topic);

    void setLogTopic(String topic);

    void setMetricTopic(String topic);

    void setDefaultBufferFullPolicy(String defaultBufferFullPolicy);

    void setBufferFullPolicyOfTrace(String bufferFullPolicyOfTrace);

    void setBufferFullPolicyOfLog(String bufferFullPolicyOfLog);

    void setBufferFullPolicyOfMetric(String bufferFullPolicyOfMetric);

    void setTraceMaskEnabled(boolean traceMaskEnabled);

    void setLogMaskEnabled(boolean logMaskEnabled);

    void setDebugEnabled(boolean debugEnabled);

    void setThreadDumpThreshold(String threadDumpThreshold);

    void addFilter(String value);

    void removeFilter(String value);

    void addServices(String group, List<String> values);

    void addService(String group, String value);

    void removeServices(String group);

    void removeService(String group, String value);
    //以上为动态配置使用 end

    int getProducerIntervalsCheckMs();

    int getFileSpoolSize();
}
