/*
 * Gathers the string names of configuration settings in one place, so code that reads or writes
 * the configuration uses one spelling. Most are short names that only mean something inside a
 * section such as trace, log, metric, file, mask or kafka-rest; a few are dotted top-level names,
 * and some, like JAVA_API, SCALA_API, KAFKA and CONSOLE, are values rather than keys. The same
 * string appears under several constants, so a name alone does not tell which section it belongs
 * to.
 */
package com.ai.aif.log4x.config;

public class ConfigKey {
    /**
     * Dotted names, unlike the short section keys below; SPRING_PROFILE holds the name of the
     * Spring active-profiles property.
     */
    public static final String PROFILE = "log4x.profile";
    public static final String LOG4X_APPLICATION_NAME = "log4x.applicationName";
    public static final String LOG4X_APPLICATION_TYPE = "log4x.applicationType";
    public static final String SPRING_PROFILE = "spring.profiles.active";

    // system settings
    public static final String TRACE_ENABLED = "traceEnabled";
    public static final String LOG_ENABLED = "logEnabled";
    public static final String METRIC_ENABLED = "metricEnabled";
    public static final String CUSTOM_TRACE_ENABLED = "customTraceEnabled";

    // common
    public static final String LOCAL_BUFFER_SIZE = "localBufferSize";
    public static final String MESSAGE_BATCH_SIZE = "messageBatchSize";
    public static final String FILTERS = "filters";
    public static final String SERVICES = "services";
    public static final String SERVICES_GROUP = "group";
    public static final String SERVICES_VALUES = "values";
    public static final String DEBUG_LEVEL = "debugLevel";
    public static final String SELF_MONITOR_ENABLED = "selfMonitorEnabled";
    public static final String SYS_CODE = "sysCode";
    public static final String APPLICATION_NAME = "applicationName";
    public static final String CHANNEL = "channel";
    /**
     * The constant name and its value differ: MAP_PARAM_LENGTH is spelled paramMaxLength in the
     * configuration.
     */
    public static final String MAP_PARAM_LENGTH = "paramMaxLength";
    public static final String ENV_PROPERTY_SOURCE = "envPropertySource";
    public static final String ENV_CONST_LABELS = "envConstLabels";

    // message properties
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TOPIC = "topic";

    // trace properties
    public static final String TRACE = "trace";
    public static final String TRACE_PROBE_TYPE = "probeType";
    public static final String TRACE_SAMPLE_RATIO = "sampleRatio";
    public static final String TRACE_IS_ENTRANCE = "isEntrance";

    // log properties
    public static final String LOG = "log";

    // metric properties
    public static final String METRIC = "metric";

    // jsonlog properties
    public static final String JSONLOG = "jsonlog";

    //syslog category
    public static final String SYSLOG = "syslog";

    // buffer full policy
    public static final String BUFFER_FULL_POLICY = "bufferFullPolicy";

    // partitioning by key
    public static final String PARTITIONING_BY_KEY = "partitioningByKey";

    // local file backup policy
    public static final String BACKUP_POLICY = "backupPolicy";

    // charset
    public static final String CHARSET = "charset";

    // mask
    public static final String MASK = "mask";
    public static final String MASK_ENABLED = "maskEnabled";
    /**
     * type and pattern are also the values of METRIC_DATASOURCE_TYPE and METRIC_THREAD_PATTERN, so
     * only the enclosing mask section tells these keys apart.
     */
    public static final String MASK_TYPE = "type";
    public static final String MASK_PATTERN = "pattern";

    // metric
    public static final String METRIC_TIME_INTERVAL = "timeInterval";
    public static final String METRIC_THREAD = "thread";
    /**
     * enabled is also the value of METRIC_DATASOURCE_ENABLED, just as NAME and METRIC_THREAD_NAME
     * are both name.
     */
    public static final String METRIC_THREAD_ENABLED = "enabled";
    public static final String METRIC_THREAD_DUMP_THRESHOLD = "dumpThreshold";
    public static final String METRIC_THREAD_CATEGORY = "category";
    public static final String METRIC_THREAD_NAME = "name";
    public static final String METRIC_THREAD_PATTERN = "pattern";
    public static final String METRIC_DATASOURCE = "dataSource";
    public static final String METRIC_DATASOURCE_ENABLED = "enabled";
    public static final String METRIC_DATASOURCE_TYPE = "type";

    // kafka producer type
    public static final String PRODUCER_TYPE = "producerType";

    // kafka producer api
    public static final String PRODUCER_API = "producerApi";

    /**
     * Values rather than key names; Java string comparison is case-sensitive, so the capital
     * letters matter.
     */
    public static final String JAVA_API = "Java";
    public static final String SCALA_API = "Scala";

    // MESSAGE BROKER
    public static final String KAFKA = "kafka";
    /**
     * Broker names, also values; KAFKA doubles as the kafka section name.
     */
    public static final String CONSOLE = "console";

    public static final String DEFAULT_KEY = "default";
    public static final String CUSTOM_KEY = "custom";

    public static final String NAME = "name";

    // file
    public static final String FILE = "file";
    public static final String FILE_DATA_DIR = "dataDir";
    public static final String FILE_BUFFERED_IO = "bufferedIO";
    public static final String FILE_BUFFER_SIZE = "bufferSize";

    // rolling policy
    public static final String FILE_NAME_PATTERN = "fileNamePattern";
    public static final String FILE_MAX_HISTORY = "maxHistory";

    //resend the failed file data
    public static final String FILE_RESEND = "file-resend";

    //kafka-rest
    public static final String KAFKA_REST = "kafka-rest";
    /**
     * Keys inside the kafka-rest section; KAFKA_REST and FILE_RESEND are the only values here that
     * contain a hyphen.
     */
    public static final String KAFKA_REST_SERVER = "server";
    public static final String KAFKA_REST_BASE64 = "base64Enabled";
    public static final String KAFKA_REST_USERNAME = "username";
    public static final String KAFKA_REST_PASSWORD = "password";

    //kafka-rest
    public static final String BATCH_SIZE = "batchSize";
    /**
     * Together with BATCH_SIZE above, these seven keys share their names with the BatchProcessor
     * constructor parameters, except that SEND_THREADS holds maxSendThread; matching names appear
     * in the getKafkaRest getters of Configuration.
     */
    public static final String FLUSH_INTERVAL_MS = "flushIntervalMs";
    public static final String SEND_THREADS = "maxSendThread";
    public static final String RETRY_TIMES = "retryTimes";
    public static final String KEEP_ALIVE_MINUTES = "keepAliveMinutes";
    public static final String RETRY_BACK_OFF_MILLS = "retryBackOffMills";
    public static final String INTERVALS_CHECK_MS = "intervalsCheckMs";

    //kafka failurePolicy
    public static final String FAILURE_POLICY = "failurePolicy";

    //producer intervals check
    public static final String PRODUCER_INTERVALS_CHECK_MS = "producerIntervalsCheckMs";


    public static final String TIME_SYNC_ENABLED = "timeSyncEnabled";

    public static final String NTP_SERVER = "ntpServer";

    public static final String SQL_PARAM_COLLECT_ENABLED = "sqlParamCollectEnabled";

    // security connection with hadoop
    public static final String USE_SECURITY_AUTH = "useSecurityAuth";
    /**
     * Keytab file, principal and krb configuration file are the usual inputs of a Kerberos login.
     */
    public static final String USER_KEYTAB_FILE = "userKeytabFile";
    public static final String USER_PRINCIPAL = "userPrincipal";
    public static final String KRB_CONF_FILE = "krbConfFile";
    public static final String SECURITY_FILE_DIR = "securityFileDir";

    //fetchMetaFieldImplClass
    public static final String FETCH_META_FIELD_IMPL_CLASS = "fetchMetaFieldImplClass";

    //上传环境变量名
    public static final String ENV_VARIABLES_NAME = "envVariablesName";
    //环境变量名类型 center
    public static final String ENV_VARIABLES_NAME_CENTER = "center";
    //环境变量名类型 cluster
    public static final String ENV_VARIABLES_NAME_CLUSTER = "cluster";
    //应用注册服务地址
    public static final String APPLICATION_REGISTER_ADDRESS = "applicationRegisterAddress";
    //环境信息注册服务地址
    public static final String APP_REGISTER_ADDRESS = "appRegisterAddress";
    //用于延迟发送本地日志文件
    public static final String FILE_SPOOL_SIZE = "fileSpoolSize";

    //扩展配置
    public static final String CONFIG_EXT="configExt";
    /**
     * Each configExt entry carries a key and a value, which fits the Map<String, String> returned
     * by Configuration.getConfigExt.
     */
    public static final String CONFIG_EXT_KEY="key";
    public static final String CONFIG_EXT_VALUE="value";
}
