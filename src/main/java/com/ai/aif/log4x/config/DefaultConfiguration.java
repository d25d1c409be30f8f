/*
 * Keeps every log4x setting in one mutable bean behind the Configuration interface. It covers
 * switches for trace, log and metric output, buffer and batch sizes, topics, per-type buffer-full,
 * backup and failure policies, charsets, masking patterns, metric gathering, and kafka-rest and
 * file output. The constructor resolves directories and the profile from system properties or the
 * environment. Later setters normalise text input by expanding ${...} placeholders or by parsing
 * ratios. Per-type policy getters fall back to the default policy when the type's own value is
 * blank. Collection getters hand out the live fields, and toString renders the whole state as
 * indented YAML-like text.
 */
package com.ai.aif.log4x.config;

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bare instance is usable because every setting starts from the field defaults below. The
 * exceptions are probeType, ntpServer, securityFileDir, the two register addresses and the
 * kafka-rest server, user name and password, which start as null.
 */
public class DefaultConfiguration implements Configuration {

    private static final long serialVersionUID = 1L;

    /**
     * Stays empty unless the constructor finds log4x.profile or, failing that,
     * spring.profiles.active. setProfile can later replace it and expands one ${...} span in the
     * new value.
     */
    private String profile = "";
    
    private boolean traceEnabled = false;
    private boolean logEnabled = false;
    private boolean metricEnabled = false;
    /**
     * The only one of the five switches above that defaults to true.
     */
    private boolean customTraceEnabled = true;
    private boolean debugEnabled = false;
    private int localBufferSize = 4096;
    private int messageBatchSize = 1;    
    /**
     * Starts at ERROR and changes only through setDebugLevel, and only when the given name parses.
     * getDebugLevel and toString report it by its enum name.
     */
    private Level debugLevel = Level.ERROR;
    private boolean selfMonitorEnabled = false;
    private int monitorLogIntervalMs = 100000;
    private String sysCode = "";
    private String applicationName = "";
    private String channel = "";
    private String probeType = null;
    private boolean isEntrance = false;
    /**
     * The String setter keeps this between 0 and 1 by rejecting out-of-range decimals. The float
     * setter stores any value.
     */
    private float sampleRatio = 1.0F;
    /**
     * Written only by the fraction form of setSampleRatio(String), where "1/4" gives 4 and a
     * sampleRatio of 0.25. No other method reads or updates it.
     */
    private int sampleRecip = 1;    
    /**
     * There is no setter, so entries reach this map only through the live map returned by
     * getEnvPropertySource. getValueFromEnvPropertySource reads it and toString prints it.
     */
    private Map<String, String> envPropertySource = new HashMap<String, String>();
    /**
     * Static, so every instance in the JVM shares one map. It is exposed through getEnvConstLabels
     * and envConstLabels, and toString prints it for any instance.
     */
    private static Map<String, String> envConstLabels = new HashMap<String, String>();
    
    /**
     * Output defaults to the console producer type and the Java API. setProducerApi folds any
     * input back to one of those two API names.
     */
    private String producerType = "console";
    private String producerApi = "Java";
    
    /**
     * Literal placeholder that the constructor and setSecurityFileDir swap for the user.home
     * system property, or for an empty string when that property is unset.
     */
    private static final String VAR_USER_HOME = "${user.home}";
    /**
     * After the constructor substitutes the placeholder, this resolves to the user home, then
     * log4x, then data, joined by FileUtils.SEPARATOR.
     */
    private String dataDir = VAR_USER_HOME + FileUtils.SEPARATOR + "log4x" + FileUtils.SEPARATOR + "data";
    private boolean bufferedIO = true;
    private int bufferSize = 8192;
    private int maxHistory = 7; //保留7天数据
    /**
     * Contains the %d{...} date token that isRollingPolicy looks for, so the default pattern
     * counts as rolling.
     */
    private String fileNamePattern = "%d{yyyy-MM-dd}";
    
    /**
     * Insertion order is kept. addFilter skips blanks and duplicates, while setFilters copies its
     * argument as given.
     */
    private List<String> filters = new ArrayList<String>();
    /**
     * Maps a group name to its service list. The list objects are shared with the callers of
     * addServices and getServices rather than copied.
     */
    private Map<String, List<String>> groupServices = new HashMap<String, List<String>>();
    /**
     * Default topic name for each message type. Each appears in the matching toString section, and
     * the setters accept any string, including null.
     */
    private String msgTopic = "LOG4X-MSG-TOPIC";  
    private String traceTopic = "LOG4X-TRACE-TOPIC";
    private String logTopic = "LOG4X-LOG-TOPIC";
    private String metricTopic = "LOG4X-METRIC-TOPIC";
    /**
     * Holds one Properties set per message type. It is protected and returned live by
     * getMessageBrokerMap; there is no setter, so entries arrive through subclasses or that live
     * map.
     */
    protected Map<String, Properties> messageBrokerMap = new HashMap<String, Properties>();
    /**
     * Custom message definitions in list order. toString prints the custom section only when this
     * list is non-empty.
     */
    protected List<CustomMessage> customMessageConf = new ArrayList<CustomMessage>();
    private boolean timeSyncEnabled = false;
    private String ntpServer = null;    
    /**
     * Each per-type policy falls back to defaultBufferFullPolicy only when it is blank. All four
     * start as "discard", so setDefaultBufferFullPolicy("block") alone leaves
     * getBufferFullPolicyOfLog() returning "discard" until the log value is set to null or blank.
     */
    private String defaultBufferFullPolicy = "discard";
    private String bufferFullPolicyOfTrace = "discard";
    private String bufferFullPolicyOfLog = "discard";
    private String bufferFullPolicyOfMetric = "discard";
    /**
     * Backup policies follow the same blank-means-default rule through their getters, and all
     * start as NONE.
     */
    private String defaultBackupPolicy = "NONE";
    private String backupPolicyOfTrace = "NONE";
    private String backupPolicyOfLog = "NONE";
    private String backupPolicyOfMetric = "NONE";
    /**
     * Failure policies use the same rule. For example, after setFailurePolicyOfTrace("") the trace
     * getter returns whatever defaultFailurePolicy holds.
     */
    private String defaultFailurePolicy = "NONE";
    private String failurePolicyOfTrace = "NONE";
    private String failurePolicyOfLog = "NONE";
    private String failurePolicyOfMetric = "NONE";
    
    /**
     * Charsets have no fallback: each per-type getter returns its own field. Changing
     * defaultCharset therefore does not change the trace, log or metric charset.
     */
    private Charset defaultCharset = Charsets.UTF_8;
    private Charset traceCharset = Charsets.UTF_8;
    private Charset logCharset = Charsets.UTF_8;
    private Charset metricCharset = Charsets.UTF_8;
    private boolean partitioningByKey = true;
    
    private boolean traceMaskEnabled = false;
    private boolean logMaskEnabled = false;
    /**
     * Mask rules keyed by rule name. Each Property carries a type as its name and a compiled
     * Pattern as its value, which toString prints as name, type and pattern. The setters store the
     * caller's map itself.
     */
    protected Map<String, Property<String, Pattern>> traceMaskPattern = new HashMap<String, Property<String, Pattern>>();
    protected Map<String, Property<String, Pattern>> logMaskPattern = new HashMap<String, Property<String, Pattern>>();

    private int timeInterval = 60;
    private boolean threadGatheringEnabled = false;
    /**
     * The String setter accepts a value only between 0 and 1, written as a decimal or a
     * percentage. The float setter does not check the range.
     */
    private float threadDumpThreshold = 0.8F;
    /**
     * Maps a category name to pattern text, which toString prints quoted.
     * setThreadGatheringCategory swaps in the caller's own map.
     */
    protected Map<String, String> threadGatheringCategory = new HashMap<String, String>();
    private boolean dataSourceGatheringEnabled = false;
    private String dataSourceGatheringType = "Appframe";
    private boolean sqlParamCollectEnabled = true;
    /**
     * Exposed as getParamMaxLength and setParamMaxLength despite the field name.
     */
    private int maxParamLength = 100000;
    /**
     * When useSecurityAuth is true, checkSecurityAuthConfig demands a non-empty userPrincipal. The
     * keytab and krb5 settings default to bare file names.
     */
    private boolean useSecurityAuth = false;
    private String userKeytabFile = "user.keytab";
    private String userPrincipal = "";
    private String krbConfFile = "krb5.conf";
    /**
     * Starts without a value. Both the constructor and setSecurityFileDir derive it, and in both
     * the log4x.securityFileDir system property takes precedence.
     */
    private String securityFileDir;
    /**
     * Two separate address fields with separate accessors. toString prints only
     * applicationRegisterAddress.
     */
    private String applicationRegisterAddress;
    private String appRegisterAddress;
    /**
     * Settings for kafka-rest. toString prints the server, the base64 flag, batch size, flush
     * interval and send thread count, but never the user name or password.
     */
    private String kafkaRestServer;
    private boolean kafkaRestBase64Enabled = false;
    private String kafkaRestUsername;
    private String kafkaRestPassword;
    private int kafkaRestBatchSize = 100;
    private int kafkaRestFlushIntervalMs = 20000;
    private int kafkaRestMaxSendThread = 1;
    private int kafkaRestRetryTimes = 1;
    private int kafkaRestKeepAliveMinutes = 5;
    private int kafkaRestRetryBackOffMills = 2000;
    private int kafkaRestIntervalsCheckMs = 10000;
    
    private int producerIntervalsCheckMs = 20000;
    
    private int fileSpoolSize = 200;
    
    /**
     * Free-form extra settings. setConfigExt adds one key at a time and creates the map if it is
     * null.
     */
    private Map<String, String> configExt = new HashMap<String, String>();

    public void setKafkaRestBase64Enabled(boolean kafkaRestBase64Enabled) {
        this.kafkaRestBase64Enabled = kafkaRestBase64Enabled;
    }

    @Override
    public String getKafkaRestServer() {
        return kafkaRestServer;
    }

    /**
     * Fully qualified class name kept as text. setFetchMetaFieldImplClass replaces it, and
     * toString prints it under the default message section.
     */
    private String fetchMetaFieldImplClass = "com.ai.aif.log4x.message.format.impl.FetchMetaFieldsFromEnvImpl";
    
    /**
     * The constructor fills this with center and cluster entries. toString reads both keys, so
     * replacing the map with null through setEnvVariablesName makes toString throw a
     * NullPointerException.
     */
    private Map<String, String> envVariablesName ;

    /**
     * The order matters: directory placeholders are resolved first, then the system property
     * override is applied to securityFileDir. Both results are logged before the profile is read.
     */
    public DefaultConfiguration() {
        // With user.home set to /home/app, the default dataDir becomes /home/app, log4x and data
        // joined by FileUtils.SEPARATOR.
        dataDir = Strings.replace(dataDir, VAR_USER_HOME, System.getProperty("user.home", ""));
        securityFileDir = Strings.replace(securityFileDir, VAR_USER_HOME, System.getProperty("user.home", ""));
        // Runs after the placeholder step, so a value from the log4x.securityFileDir property is
        // used exactly as given, without ${user.home} expansion.
        securityFileDir = System.getProperty("log4x.securityFileDir", securityFileDir);
        Logger.info("Will use dataDir: {}", dataDir);
        Logger.info("Will use securityFileDir: {}", securityFileDir);
        // Default environment variable names for the center and cluster fields, which toString
        // prints under the default message section.
        Map<String, String> envVariablesName = new HashMap<String, String>();
        envVariablesName.put("center", "csf_center");
        envVariablesName.put("cluster", "csf_cluster");
        this.envVariablesName = envVariablesName;
        // log4x.profile is preferred, and spring.profiles.active is consulted only when the first
        // is blank. Either value goes through replacePlaceholderWithProOrEnv: a value of
        // ${APP_ENV} with APP_ENV=uat gives the profile uat, and a placeholder that resolves to
        // nothing is removed.
        String value = Strings.getPropertyOrEnv("log4x.profile");
        if (Strings.isNotBlank(value)) {
            profile = replacePlaceholderWithProOrEnv(value);
        } else {
            value = Strings.getPropertyOrEnv("spring.profiles.active");
            if(Strings.isNotBlank(value)) {
                profile = replacePlaceholderWithProOrEnv(value);
            }
        }
    }
    
    /**
     * Throws RuntimeException when security auth is on without a principal, and checks nothing
     * else. It reads the current fields, so its answer means something only after useSecurityAuth
     * and userPrincipal have been set.
     */
    public void checkSecurityAuthConfig() {
        if(useSecurityAuth && Strings.isEmpty(userPrincipal)) {
            throw new RuntimeException("UseSecurityAuth but not config userPrincipal");
        }
    }

    @Override
    public void reload(ConfigurationSource source) throws Exception {
        //Currently, do nothing
    }

    @Override
    public String getProfile() {
        return profile;
    }

    /**
     * Expands at most one ${...} span, and the match is greedy: for "${a}-${b}" the looked-up name
     * is "a}-${b", so the whole span becomes one value. With APP_ENV=uat, "svc-${APP_ENV}" becomes
     * "svc-uat", and a blank lookup strips the span to give "svc-". Unlike the constructor, it has
     * no hostname, ip or servername fallbacks.
     */
    @Override
    public void setProfile(String profile) {
        this.profile = profile;
        Matcher matcher = Pattern.compile("\\$\\{(.+)\\}").matcher(this.profile);
        if (matcher.find()) {
            String value = Strings.getPropertyOrEnv(matcher.group(1));
            if (Strings.isNotBlank(value)) {
                // quoteReplacement keeps any $ or \ in the looked-up value literal instead of
                // treating them as group references.
                this.profile = matcher.replaceAll(Matcher.quoteReplacement(value));
            } else {
                this.profile = matcher.replaceAll("");
            }
        }
    }

    @Override
    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    @Override
    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    @Override
    public boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
    
    @Override
    public boolean isMetricEnabled() {
        return metricEnabled;
    }

    @Override
    public void setMetricEnabled(boolean metricEnabled) {
        this.metricEnabled = metricEnabled;
    }

    @Override
    public boolean isCustomTraceEnabled() {
        return customTraceEnabled;
    }

    @Override
    public void setCustomTraceEnabled(boolean customTraceEnabled) {
        this.customTraceEnabled = customTraceEnabled;
    }

    @Override
    public int getLocalBufferSize() {
        return localBufferSize;
    }

    public void setLocalBufferSize(int localBufferSize) {
        this.localBufferSize = localBufferSize;
    }

    @Override
    public int getMessageBatchSize() {
        return messageBatchSize;
    }

    @Override
    public void setMessageBatchSize(int messageBatchSize) {
        this.messageBatchSize = messageBatchSize;
    }

    /**
     * Returns the enum constant name, for example ERROR for the default.
     */
    @Override
    public String getDebugLevel() {
        return debugLevel.name();
    }

    /**
     * A name that readLevel cannot parse, including null or blank, leaves both tinylog and this
     * field untouched.
     */
    @Override
    public void setDebugLevel(String debugLevel) {
        Level level = readLevel(debugLevel);
        if (level != null) {
            // Activates the new global level first. The next statement builds on that active
            // configuration and pins this package at INFO, so this package's info messages stay
            // visible whatever level is chosen.
            Configurator.currentConfig().level(level).activate();
            Configurator.currentConfig().level("com.ai.aif.log4x.config", Level.INFO).activate();
            this.debugLevel = level;
        }
    }

    @Override
    public boolean isSelfMonitorEnabled() {
        return selfMonitorEnabled;
    }

    public void setSelfMonitorEnabled(boolean selfMonitorEnabled) { 
        this.selfMonitorEnabled = selfMonitorEnabled;
    }

    @Override
    public int getMonitorLogIntervalMs() {
        return monitorLogIntervalMs;
    }

    public void setMonitorLogIntervalMs(int monitorLogIntervalMs) {
        this.monitorLogIntervalMs = monitorLogIntervalMs;
    }

    @Override
    public String getSysCode() {
        return sysCode;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }


    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    @Override
    public String getChannel() {
        return channel;
    }
    
    @Override
    public int getParamMaxLength() {
    	return maxParamLength;
    }
    
    public void setParamMaxLength(int maxParamLength) {
		this.maxParamLength = maxParamLength;
	}
    
    public void setChannel(String channel) {
        this.channel = channel;
    }
    
    @Override
    public String getProbeType() {
        return this.probeType;
    }
    
    public void setProbeType(String probeType) {
        this.probeType = probeType;
    }
    
    @Override
    public float getSampleRatio() {
        return sampleRatio;
    }
    
    /**
     * Stores the value as given. It skips the 0 to 1 check of the String overload and does not
     * touch sampleRecip.
     */
    public void setSampleRatio(float sampleRatio) {
        this.sampleRatio = sampleRatio;
    }
    
    /**
     * Accepts a decimal or a fraction. "0.25" is stored as 0.25, while "1.5" fails the range check
     * and changes nothing. Text that is not a float but splits on one slash with a numeric right
     * side is a fraction: "1/4" sets sampleRecip to 4 and the ratio to 0.25. The left side is
     * never read, so "3/4" also yields 0.25, and anything else is ignored.
     */
    @Override
    public void setSampleRatio(String sampleRatio) {
        if(isFloatNumber(sampleRatio)) {
            try {
                float ratio = Float.parseFloat(sampleRatio);
                if(ratio >= 0 && ratio <=1 ) {
                    this.sampleRatio = ratio;
                }
            } catch (NumberFormatException e) {
                 
            }
        } else if (Strings.isNotBlank(sampleRatio)) {
            String[] ele = sampleRatio.split("/");
            if(ele.length == 2 && Strings.isNumeric(ele[1])) {
                sampleRecip = Integer.parseInt(ele[1]);
                this.sampleRatio = 1.0f / sampleRecip;
            }
        }
    }
    
    @Override
    public boolean isEntrance() {
        return isEntrance;
    }

    @Override
    public void setEntrance(boolean entrance) {
        isEntrance = entrance;
    }

    public Map<String, String> getEnvPropertySource() {
        return envPropertySource;
    }

    /**
     * Absent keys and keys mapped to a blank value both give null, so callers need to test only
     * for null.
     */
    @Override
    public String getValueFromEnvPropertySource(String key) {
        if(envPropertySource.containsKey(key)) {
            String value = envPropertySource.get(key);
            return Strings.isNotBlank(value)?value:null;
        } else {
            return null ;
        }
    }

    @Override
    public String getProducerType() {
        return this.producerType;
    }
    
    @Override
    public void setProducerType(String producerType) {
        this.producerType = producerType;
    }

    @Override
    public String getProducerApi() {
        return producerApi;
    }

    /**
     * Comparison is case-insensitive: "scala" or "SCALA" stores "Scala", while null or any other
     * text stores "Java".
     */
    public void setProducerApi(String producerApi) {
        if("Scala".equalsIgnoreCase(producerApi)) {
            this.producerApi = "Scala";
        } else {
            this.producerApi = "Java";
        }
    }

    @Override
    public List<String> getFilters() {
        return filters;
    }

    /**
     * Refills the existing list instead of replacing it, so a list obtained earlier from
     * getFilters sees the new content. Entries are not checked for blanks or duplicates, and a
     * null argument fails in addAll.
     */
    public void setFilters(List<String> filterList) {
        filters.clear();
        filters.addAll(filterList);
    }

    @Override
    public void addFilter(String filter) {
        if(Strings.isNotBlank(filter) && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    /**
     * Removes only the first equal entry, which is the only one when filters came in through
     * addFilter.
     */
    @Override
    public void removeFilter(String filter) {
        filters.remove(filter);
    }
    
    /**
     * A known group returns its live list, so edits through it change this configuration. An
     * unknown group, or one mapped to null, gets a new empty list that is not stored, so adding to
     * it registers nothing.
     */
    @Override
    public List<String> getServices(String group) {
        List<String> serviceList = null;
        if(groupServices.containsKey(group)) {
            serviceList = groupServices.get(group);
        }
        return serviceList != null?serviceList:new ArrayList<String>(0);
    }

    @Override
    public boolean useSecurityAuth() {
        return useSecurityAuth;
    }
    
    public void setUseSecurityAuth(boolean useSecurityAuth) {
        this.useSecurityAuth = useSecurityAuth;
    }
    
    @Override
    public String userKeytabFile() {
        return userKeytabFile;
    }
    
    public void setUserKeytabFile(String userKeytabFile) {
        this.userKeytabFile = userKeytabFile;
    }

    @Override
    public String userPrincipal() {
        return userPrincipal;
    }
    
    @Override
    public String securityFileDir() {
        return securityFileDir;
    }
    
    /**
     * Blank input is ignored and keeps the current value. "${user.home}/sec" becomes the user home
     * followed by /sec, and text without the placeholder is kept as given before the system
     * property check.
     */
    public void setSecurityFileDir(String securityFileDir) {
        if(Strings.isNotBlank(securityFileDir)) {
            if(securityFileDir.contains(VAR_USER_HOME)) {
                this.securityFileDir = Strings.replace(securityFileDir, VAR_USER_HOME, System.getProperty("user.home", ""));
            }else {
                this.securityFileDir = securityFileDir;
            }
            this.securityFileDir = System.getProperty("log4x.securityFileDir",this.securityFileDir);
        }
    }

    @Override
    public String krbConfFile() {
        return krbConfFile;
    }

    @Override
    public String fetchMetaFieldImplClass() {
        return fetchMetaFieldImplClass;
    }

    /**
     * Returns the live map, so callers can change the names that toString prints.
     */
    @Override
    public Map<String, String> envVariablesName() {
        return envVariablesName;
    }
    
    @Override
    public String getApplicationRegisterAddress() {
        return applicationRegisterAddress;
    }

    @Override
    public String getAppRegisterAddress() {
        return appRegisterAddress;
    }

    public void setKafkaRestServer(String kafkaRestServer) {
        this.kafkaRestServer = kafkaRestServer;
    }

    @Override
    public String getKafkaRestUsername() {
        return kafkaRestUsername;
    }

    public void setKafkaRestUsername(String kafkaRestUsername) {
        this.kafkaRestUsername = kafkaRestUsername;
    }

    @Override
    public boolean isKafkaRestBase64() {
        return kafkaRestBase64Enabled;
    }

    @Override
    public String getKafkaRestPassword() {
        return kafkaRestPassword;
    }

    public void setKafkaRestPassword(String kafkaRestPassword) {
        this.kafkaRestPassword = kafkaRestPassword;
    }

    @Override
    public int getKafkaRestBatchSize() {
        return kafkaRestBatchSize;
    }

    public void setKafkaRestBatchSize(int kafkaRestBatchSize) {
        this.kafkaRestBatchSize = kafkaRestBatchSize;
    }

    @Override
    public int getKafkaRestFlushIntervalMs() {
        return kafkaRestFlushIntervalMs;
    }

    public void setKafkaRestFlushIntervalMs(int kafkaRestFlushIntervalMs) {
        this.kafkaRestFlushIntervalMs = kafkaRestFlushIntervalMs;

    }

    @Override
    public int getKafkaRestMaxSendThread() {
        return kafkaRestMaxSendThread;
    }

    public void setKafkaRestMaxSendThread(int kafkaRestMaxSendThread) {
        this.kafkaRestMaxSendThread = kafkaRestMaxSendThread;
    }

    @Override
    public int getKafkaRestRetryTimes() {
        return kafkaRestRetryTimes;
    }

    public void setKafkaRestRetryTimes(int kafkaRestRetryTimes) {
        this.kafkaRestRetryTimes = kafkaRestRetryTimes;
    }

    @Override
    public void setApplicationRegisterAddress(String address){
        this.applicationRegisterAddress = address;
    }

    @Override
    public void setAppRegisterAddress(String address) {
        this.appRegisterAddress = address;
    }

    public void setFetchMetaFieldImplClass(String fetchMetaFieldImplClass) {
        this.fetchMetaFieldImplClass = fetchMetaFieldImplClass;
    }

    public void setEnvVariablesName(Map<String, String> envVariablesName) {
        this.envVariablesName = envVariablesName;
    }

    public void setKrbConfFile(String krbConfFile) {
        this.krbConfFile = krbConfFile;
    }

    public void setUserPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    /**
     * Replaces any existing list for the group with the caller's list object. A blank group or a
     * null list is ignored.
     */
    @Override
    public void addServices(String group, List<String> serviceList) {
        if(Strings.isNotBlank(group) && serviceList != null) {
            groupServices.put(group, serviceList);
        }
    }

    /**
     * Appends only to a group that already exists, so addServices must have run for that group
     * first. An unknown group and an already listed service are both ignored.
     */
    @Override
    public void addService(String group, String service) {
        if(Strings.isNotBlank(group) && Strings.isNotBlank(service)) {
            List<String> serviceList = groupServices.get(group);
            if(serviceList != null && !serviceList.contains(service)) {
                serviceList.add(service);
            }
        }
    }

    @Override
    public void removeServices(String group) {
        if(Strings.isNotBlank(group)) {
            groupServices.remove(group);
        }
    }

    /**
     * Blank arguments and unknown groups are ignored, and only the first equal entry is removed.
     */
    @Override
    public void removeService(String group, String service) {
        if(Strings.isNotBlank(group) && Strings.isNotBlank(service)) {
            List<String> serviceList = groupServices.get(group);
            if(serviceList != null) {
                serviceList.remove(service);
            }
        }
    }

    @Override
    public String getDataDir() {
        return this.dataDir;
    }

    /**
     * Replaces every ${name}, where the name is made of letters, digits, underscores or dots, with
     * its property or environment value, leaving other text unchanged. When the lookup is blank,
     * four names have case-insensitive fallbacks: hostname takes the local host name, ip and host
     * take RuntimeUtils.getHostIp, and servername takes RuntimeUtils.getCurrServerName. Any other
     * blank name keeps the blank lookup result.
     */
    private static String replacePlaceholderWithProOrEnv(String placeholderStr) {
        // The name class excludes braces, so "${a}-${b}" yields two separate matches, unlike the
        // greedy pattern in setProfile.
        Pattern p = Pattern.compile("(\\$\\{)([.\\w]+)(})");
        Matcher m = p.matcher(placeholderStr);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Example: with no property or variable named hostname, "${hostname}-app" becomes the
            // local host name followed by -app.
            String group = m.group(2);
            String value = Strings.getPropertyOrEnv(group, "");
            if(Strings.isBlank(value) ) {
                if("hostname".equalsIgnoreCase(group)) {
                    try {
                        // If the host name cannot be resolved, the exception is swallowed and the
                        // placeholder takes the blank lookup result.
                        value= InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException e) {
                        //ignore
                    } 
                } else if("ip".equalsIgnoreCase(group) || "host".equalsIgnoreCase(group)) {
                    value= RuntimeUtils.getHostIp();
                } else if ("servername".equalsIgnoreCase(group)) {
                    value = RuntimeUtils.getCurrServerName();
                }
            }
            // values such as Windows paths may contain '\' or '$'
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        // Copies the text after the last placeholder, which would otherwise be lost. For input
        // with no placeholders, this step supplies the whole string.
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public boolean isBufferedIO() {
        return bufferedIO;
    }

    public void setBufferedIO(boolean bufferedIO) {
        this.bufferedIO = bufferedIO;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * True when the pattern contains "%d{" and also a "}", where the brace is searched from the
     * start of the string, not after the date token. The default "%d{yyyy-MM-dd}" gives true,
     * "app.log" gives false, and a blank or null pattern gives false.
     */
    @Override
    public boolean isRollingPolicy() {
        if(Strings.isNotBlank(fileNamePattern)) {
            String beginStr = "%d{";
            String endStr="}";
            int dateBegin = fileNamePattern.indexOf(beginStr);
            int dateEnd = fileNamePattern.indexOf(endStr);
            return dateBegin != -1 && dateEnd != -1;
        }
        return false;
    }

    @Override
    public int getMaxHistory() {
        return maxHistory;
    }

    public void setMaxHistory(int maxHistory) {
        this.maxHistory = maxHistory;
    }

    @Override
    public String getFileNamePattern() {
        return fileNamePattern;
    }

    /**
     * Blank input is ignored. Placeholders are expanded, so "${user.home}/logs" becomes the user
     * home plus /logs when user.home is available as a property or environment value.
     */
    public void setDataDir(String dataDir) {
        if(Strings.isNotBlank(dataDir)) {
            this.dataDir = replacePlaceholderWithProOrEnv(dataDir);
        }
    }
        
    @Override
    public String getMsgTopic() {
        return msgTopic;
    }
    @Override
    public void setMsgTopic(String msgTopic) {
        this.msgTopic = msgTopic;
    }
    @Override
    public String getTraceTopic() {
        return traceTopic;
    }
    @Override
    public void setTraceTopic(String traceTopic) {
        this.traceTopic = traceTopic;
    }
    @Override
    public String getLogTopic() {
        return logTopic;
    }
    @Override
    public void setLogTopic(String logTopic) {
        this.logTopic = logTopic;
    }
    @Override
    public String getMetricTopic() {
        return metricTopic;
    }
    @Override
    public void setMetricTopic(String metricTopic) {
        this.metricTopic = metricTopic;
    }

    /**
     * Returns the live map; entries put into it appear in the kafka section of toString.
     */
    @Override
    public Map<String, Properties> getMessageBrokerMap() {
        return messageBrokerMap;
    }

    @Override
    public List<CustomMessage> getCustomMessageConf() {
        return customMessageConf;
    }

    @Override
    public boolean isTimeSyncEnabled() {
           return timeSyncEnabled;
    }
        
    public void setTimeSyncEnabled(boolean timeSyncEnabled) {
        this.timeSyncEnabled = timeSyncEnabled;
    }
        
    @Override
    public String getNtpServer() {
          return ntpServer;
    }
    public void setNtpServer(String ntpServer) {
        this.ntpServer = ntpServer;
    }
    
    @Override
    public String getDefaultBufferFullPolicy() {
          return defaultBufferFullPolicy;
    }
    
    @Override
    public void setDefaultBufferFullPolicy(String defaultBufferFullPolicy) {
        this.defaultBufferFullPolicy = defaultBufferFullPolicy;
    }
    
    /**
     * Falls back to defaultBufferFullPolicy when the trace value is null, empty or whitespace. The
     * log and metric getters below apply the same rule.
     */
    @Override
    public String getBufferFullPolicyOfTrace() {
          return Strings.isBlank(bufferFullPolicyOfTrace)?defaultBufferFullPolicy:bufferFullPolicyOfTrace;
    }
    
    @Override
    public void setBufferFullPolicyOfTrace(String bufferFullPolicyOfTrace) {
        this.bufferFullPolicyOfTrace = bufferFullPolicyOfTrace;  
    }

    @Override
    public String getBufferFullPolicyOfLog() {
        return Strings.isBlank(bufferFullPolicyOfLog)?defaultBufferFullPolicy:bufferFullPolicyOfLog;
    }
    
    @Override
    public void setBufferFullPolicyOfLog(String bufferFullPolicyOfLog) {
        this.bufferFullPolicyOfLog = bufferFullPolicyOfLog;
    }

    @Override
    public String getBufferFullPolicyOfMetric() {
        return Strings.isBlank(bufferFullPolicyOfMetric)?defaultBufferFullPolicy:bufferFullPolicyOfMetric;
    }
    
    @Override
    public void setBufferFullPolicyOfMetric(String bufferFullPolicyOfMetric) {
        this.bufferFullPolicyOfMetric = bufferFullPolicyOfMetric;
    }

    @Override
    public String getDefaultBackupPolicy() {
        return defaultBackupPolicy;
    }

    public void setDefaultBackupPolicy(String defaultBackupPolicy) {
        this.defaultBackupPolicy = defaultBackupPolicy;
    }

    @Override
    public String getBackupPolicyOfTrace() {
        return Strings.isBlank(backupPolicyOfTrace)?defaultBackupPolicy:backupPolicyOfTrace;
    }
    
    public void setBackupPolicyOfTrace(String backupPolicyOfTrace) {
        this.backupPolicyOfTrace = backupPolicyOfTrace;  
    }
    
    @Override
    public String getBackupPolicyOfLog() {
        return Strings.isBlank(backupPolicyOfLog)?defaultBackupPolicy:backupPolicyOfLog;
    }
    
    public void setBackupPolicyOfLog(String backupPolicyOfLog) {
        this.backupPolicyOfLog = backupPolicyOfLog;
    }
    
    @Override
    public String getBackupPolicyOfMetric() {
        return Strings.isBlank(backupPolicyOfMetric)?defaultBackupPolicy:backupPolicyOfMetric;
    }
    
    public void setBackupPolicyOfMetric(String backupPolicyOfMetric) {
        this.backupPolicyOfMetric = backupPolicyOfMetric;
    }

    @Override
    public String getDefaultFailurePolicy() {
        return defaultFailurePolicy;
    }

    public void setDefaultFailurePolicy(String defaultFailurePolicy) {
        this.defaultFailurePolicy = defaultFailurePolicy;
    }

    @Override
    public String getFailurePolicyOfTrace() {
        return Strings.isBlank(failurePolicyOfTrace)?defaultFailurePolicy:failurePolicyOfTrace;
    }
    
    public void setFailurePolicyOfTrace(String failurePolicyOfTrace) {
        this.failurePolicyOfTrace = failurePolicyOfTrace;
    }
    
    @Override
    public String getFailurePolicyOfLog() {
        return Strings.isBlank(failurePolicyOfLog)?defaultFailurePolicy:failurePolicyOfLog;
    }
    
    public void setFailurePolicyOfLog(String failurePolicyOfLog) {
        this.failurePolicyOfLog = failurePolicyOfLog;
    }
    
    @Override
    public String getFailurePolicyOfMetric() {
        return Strings.isBlank(failurePolicyOfMetric)?defaultFailurePolicy:failurePolicyOfMetric;
    }
    
    public void setFailurePolicyOfMetric(String failurePolicyOfMetric) {
        this.failurePolicyOfMetric = failurePolicyOfMetric;
    }

    @Override
    public Charset getDefaultCharset() {
        return defaultCharset;
    }

    public void setDefaultCharset(Charset defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    @Override
    public Charset getTraceCharset() {
        return traceCharset;
    }

    public void setTraceCharset(Charset traceCharset) {
        this.traceCharset = traceCharset;
    }

    @Override
    public Charset getLogCharset() {
        return logCharset;
    }

    public void setLogCharset(Charset logCharset) {
        this.logCharset = logCharset;
    }

    @Override
    public Charset getMetricCharset() {
        return metricCharset;
    }

    public void setMetricCharset(Charset metricCharset) {
        this.metricCharset = metricCharset;
    }

    @Override
    public boolean isPartitioningByKey() {
        return partitioningByKey;
    }

    public void setPartitioningByKey(boolean partitioningByKey) {
        this.partitioningByKey = partitioningByKey;
    }
    
    @Override
    public boolean isTraceMaskEnabled() {
        return this.traceMaskEnabled;
    }
    
    @Override
    public void setTraceMaskEnabled(boolean enabled) {
        this.traceMaskEnabled = enabled;
    }
    
    @Override
    public boolean isLogMaskEnabled() {
        return this.logMaskEnabled;
    }
    
    @Override
    public void setLogMaskEnabled(boolean enabled) {
        this.logMaskEnabled = enabled;
    }
    
    @Override
    public Map<String, Property<String, Pattern>> getTraceMaskPattern() {
        return this.traceMaskPattern;
    }
    
    /**
     * Stores the caller's map itself. toString checks it for null before printing mask rules.
     */
    public void setTraceMaskPattern(Map<String, Property<String, Pattern>> patterns) {
        this.traceMaskPattern = patterns;
    }
    
    @Override
    public Map<String, Property<String, Pattern>> getLogMaskPattern() {
        return this.logMaskPattern;
    }
    
    public void setLogMaskPattern(Map<String, Property<String, Pattern>> patterns) {
        this.logMaskPattern = patterns;
    }

    @Override
    public int getTimeInterval() {
        return this.timeInterval;
    }
    
    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
    
    @Override
    public boolean isThreadGatheringEnabled() {
        return this.threadGatheringEnabled;
    }
    
    public void setThreadGatheringEnabled(boolean enabled) {
        this.threadGatheringEnabled = enabled;
    }
    
    @Override
    public float getThreadDumpThreshold() {
        return this.threadDumpThreshold;
    }
    
    public void setThreadDumpThreshold(float threshold) {
        this.threadDumpThreshold = threshold;
    }
    
    /**
     * Accepts a decimal or a percentage that lands within 0 to 1. "0.75" is stored directly. "85%"
     * is not a float, so the second branch strips the sign and divides, storing 0.85. "150%"
     * becomes 1.5 and is rejected, and "abc%" fails parsing; both leave the old value.
     */
    @Override
    public void setThreadDumpThreshold(String threshold) {
        if(isFloatNumber(threshold)) {
            try {
                 float ratio = Float.parseFloat(threshold);
                 if(ratio >= 0 && ratio <=1 ) {
                     this.threadDumpThreshold = ratio;
                 }
             } catch (NumberFormatException e) {
                  
             }
        } else if(Strings.isNotBlank(threshold) && Strings.endsWith(threshold, "%")) {
            String s = Strings.substringBefore(threshold, "%");
            try {
                float ratio = Float.parseFloat(s);
                ratio = ratio/100F;
                if(ratio >= 0 && ratio <=1 ) {
                    this.threadDumpThreshold = ratio;
                }
             } catch (NumberFormatException e) {
                  
             }
        }
        
    }
    
    @Override
    public Map<String, String> getThreadGatheringCategory() {
        return this.threadGatheringCategory;
    }
    
    /**
     * Stores the caller's own map; toString checks it for null.
     */
    public void setThreadGatheringCategory(Map<String, String> category) {
        this.threadGatheringCategory = category;
    }
    
    @Override
    public boolean isDataSourceGatheringEnabled() {
        return this.dataSourceGatheringEnabled;
    }
    
    public void setDataSourceGatheringEnabled(boolean enabled) {
        this.dataSourceGatheringEnabled = enabled;
    }
    
    @Override
    public String getDataSourceGatheringType() {
        return this.dataSourceGatheringType;
    }
    
    public void setDataSourceGatheringType(String type) {
        this.dataSourceGatheringType = type;
    }
    
    @Override
    public boolean isSqlParamCollectEnabled() {
        return this.sqlParamCollectEnabled;
    }
    
    public void setSqlParamCollectEnabled(boolean enabled) {
        this.sqlParamCollectEnabled = enabled;
    }
    
    @Override
    public int getKafkaRestKeepAliveMinutes() {
        return this.kafkaRestKeepAliveMinutes;
    }
    
    public void setKafkaRestKeepAliveMinutes(int minutes) {
        this.kafkaRestKeepAliveMinutes = minutes;
    }
    
    @Override
    public int getKafkaRestRetryBackOffMills() {
        return this.kafkaRestRetryBackOffMills;
    }
    
    public void setKafkaRestRetryBackOffMills(int mills) {
        this.kafkaRestRetryBackOffMills = mills;
    }
    
    @Override
    public int getKafkaRestIntervalsCheckMs() {
        return this.kafkaRestIntervalsCheckMs;
    }
    
    @Override
    public Map<String, String> getConfigExt() {
        return this.configExt;
    }

    public void setKafkaRestIntervalsCheckMs(int kafkaRestIntervalsCheckMs) {
        this.kafkaRestIntervalsCheckMs=kafkaRestIntervalsCheckMs;
    }
    
    @Override
    public int getProducerIntervalsCheckMs() {
        return this.producerIntervalsCheckMs;
    }
    
    @Override
    public int getFileSpoolSize() {
        return this.fileSpoolSize;
    }
    
    public void setFileSpoolSize(int size) {
        this.fileSpoolSize = size;
    }

    public void setProducerIntervalsCheckMs(int producerIntervalsCheckMs) {
        this.producerIntervalsCheckMs=producerIntervalsCheckMs;
    }
    
    /**
     * Adds or overwrites one key, creating the map on demand when it is null.
     */
    public void setConfigExt(String key, String value) {
        if(this.configExt == null) {
            this.configExt = new HashMap<String, String>();
        }
        this.configExt.put(key, value);
    }

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Builds indented YAML-like text with two spaces per level. It starts with the top-level
     * flags, then the default, trace, log, metric and custom message sections, then kafka,
     * kafka-rest, file, filters, services, the register address and the two environment maps.
     * Mask, category, custom, filter, service and environment blocks appear only when non-empty,
     * while the kafka header always appears.
     */
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder(512);
        final String lsep = Strings.LINE_SEPARATOR;
        final String colon = ":";
        final String colonBlank = ": ";
        final String dashBlank = "- ";
        final String dBlank = "  ";
        final String indent = dBlank;
        // Fields are appended directly, so a null string field such as ntpServer or probeType
        // shows as the word null.
        buf.append("log4x.profile").append(colonBlank).append(profile).append(lsep);
        buf.append("traceEnabled").append(colonBlank).append(traceEnabled).append(lsep);
        buf.append("logEnabled").append(colonBlank).append(logEnabled).append(lsep);
        buf.append("metricEnabled").append(colonBlank).append(metricEnabled).append(lsep);
        buf.append("localBufferSize").append(colonBlank).append(localBufferSize).append(lsep);
        buf.append("debugLevel").append(colonBlank).append(debugLevel.name()).append(lsep);
        buf.append("selfMonitorEnabled").append(colonBlank).append(selfMonitorEnabled).append(lsep);
        buf.append("sysCode").append(colonBlank).append(sysCode).append(lsep);
        buf.append("channel").append(colonBlank).append(channel).append(lsep);
        buf.append("timeSyncEnabled").append(colonBlank).append(timeSyncEnabled).append(lsep);
        buf.append("ntpServer").append(colonBlank).append(ntpServer).append(lsep);
        buf.append("sqlParamCollectEnabled").append(colonBlank).append(sqlParamCollectEnabled).append(lsep);
        buf.append("producerType").append(colonBlank).append(producerType).append(lsep);
        buf.append("producerApi").append(colonBlank).append(producerApi).append(lsep);
        
        buf.append("message").append(colon).append(lsep);
        buf.append(indent).append("default").append(colon).append(lsep);
        buf.append(indent).append(indent).append("topic").append(colonBlank).append(msgTopic).append(lsep);
        buf.append(indent).append(indent).append("bufferFullPolicy").append(colonBlank).append(getDefaultBufferFullPolicy()).append(lsep);
        buf.append(indent).append(indent).append("fetchMetaFieldImplClass").append(colonBlank).append(fetchMetaFieldImplClass()).append(lsep);
        buf.append(indent).append(indent).append("envVariablesName").append(colon).append(lsep);
        buf.append(indent).append(indent).append(indent).append("center").append(colonBlank).append(envVariablesName.get("center")).append(lsep);
        buf.append(indent).append(indent).append(indent).append("cluster").append(colonBlank).append(envVariablesName.get("cluster")).append(lsep);
        buf.append(indent).append("trace").append(colon).append(lsep);
        buf.append(indent).append(indent).append("topic").append(colonBlank).append(traceTopic).append(lsep);
        buf.append(indent).append(indent).append("probeType").append(colonBlank).append(probeType).append(lsep);
        buf.append(indent).append(indent).append("sampleRatio").append(colonBlank).append(sampleRatio).append(lsep);
        buf.append(indent).append(indent).append("isEntrance").append(colonBlank).append(isEntrance).append(lsep);
        // Uses the getters, so the printed per-type policies already include the fallback to the
        // default policy.
        buf.append(indent).append(indent).append("bufferFullPolicy").append(colonBlank).append(getBufferFullPolicyOfTrace()).append(lsep);
        buf.append(indent).append(indent).append("maskEnabled").append(colonBlank).append(isTraceMaskEnabled()).append(lsep);
        if(traceMaskPattern != null && traceMaskPattern.size()>0) {
            buf.append(indent).append(indent).append("mask").append(colon).append(lsep);
            for(Map.Entry<String, Property<String, Pattern>> entry : traceMaskPattern.entrySet()) {
               buf.append(indent).append(indent).append(indent).append(dashBlank).append("name").append(colonBlank).append(entry.getKey()).append(lsep); 
               // Each rule prints its key, the Property name as its type, and its regex text
               // quoted.
               buf.append(indent).append(indent).append(indent).append(dBlank).append("type").append(colonBlank).append(entry.getValue().getName()).append(lsep);
               buf.append(indent).append(indent).append(indent).append(dBlank).append("pattern").append(colonBlank).append(Strings.quote(entry.getValue().getValue().pattern())).append(lsep);
            }
        }
        buf.append(indent).append("log").append(colon).append(lsep);
        buf.append(indent).append(indent).append("topic").append(colonBlank).append(logTopic).append(lsep);
        buf.append(indent).append(indent).append("bufferFullPolicy").append(colonBlank).append(getBufferFullPolicyOfLog()).append(lsep);
        buf.append(indent).append(indent).append("maskEnabled").append(colonBlank).append(isLogMaskEnabled()).append(lsep);
        if(logMaskPattern != null && logMaskPattern.size()>0) {
            buf.append(indent).append(indent).append("mask").append(colon).append(lsep);
            for(Map.Entry<String, Property<String, Pattern>> entry : logMaskPattern.entrySet()) {
               buf.append(indent).append(indent).append(indent).append(dashBlank).append("name").append(colonBlank).append(entry.getKey()).append(lsep); 
               buf.append(indent).append(indent).append(indent).append(dBlank).append("type").append(colonBlank).append(entry.getValue().getName()).append(lsep);
               buf.append(indent).append(indent).append(indent).append(dBlank).append("pattern").append(colonBlank).append(Strings.quote(entry.getValue().getValue().pattern())).append(lsep);
            }
        }
        buf.append(indent).append("metric").append(colon).append(lsep);
        buf.append(indent).append(indent).append("topic").append(colonBlank).append(metricTopic).append(lsep);
        buf.append(indent).append(indent).append("bufferFullPolicy").append(colonBlank).append(getBufferFullPolicyOfMetric()).append(lsep);
        buf.append(indent).append(indent).append("timeInterval").append(colonBlank).append(getTimeInterval()).append(lsep);
        buf.append(indent).append(indent).append("thread").append(colonBlank).append(lsep);
        buf.append(indent).append(indent).append(indent).append("enabled").append(colonBlank).append(threadGatheringEnabled).append(lsep);
        buf.append(indent).append(indent).append(indent).append("dumpThreshold").append(colonBlank).append(threadDumpThreshold).append(lsep);
        if(threadGatheringCategory != null && threadGatheringCategory.size()>0) {
            buf.append(indent).append(indent).append(indent).append("category").append(colonBlank).append(lsep);
            for(Map.Entry<String, String> entry : threadGatheringCategory.entrySet()) {
               buf.append(indent).append(indent).append(indent).append(indent).append(dashBlank).append("name").append(colonBlank).append(entry.getKey()).append(lsep); 
               buf.append(indent).append(indent).append(indent).append(indent).append(dBlank).append("pattern").append(colonBlank).append(Strings.quote(entry.getValue())).append(lsep);
            }
        }
        buf.append(indent).append(indent).append("dataSource").append(colonBlank).append(lsep);
        buf.append(indent).append(indent).append(indent).append("enabled").append(colonBlank).append(dataSourceGatheringEnabled).append(lsep);
        buf.append(indent).append(indent).append(indent).append("type").append(colonBlank).append(dataSourceGatheringType).append(lsep);
        
        // Each custom message prints its own mask rules, one level deeper than the trace and log
        // rules.
        if(!customMessageConf.isEmpty()) {
            buf.append(indent).append("custom").append(colon).append(lsep);
            for (CustomMessage cm : customMessageConf) {
                buf.append(indent).append(indent).append(dashBlank).append("name").append(colonBlank).append(cm.getName()).append(lsep); 
                buf.append(indent).append(indent).append(indent).append("topic").append(colonBlank).append(cm.getTopic()).append(lsep);  
                buf.append(indent).append(indent).append(indent).append("bufferFullPolicy").append(colonBlank).append(cm.getBufferFullPolicy()).append(lsep);
                buf.append(indent).append(indent).append(indent).append("maskEnabled").append(colonBlank).append(cm.isMaskEnabled()).append(lsep);
                if(cm.getMaskPattern() != null && cm.getMaskPattern().size()>0) {
                    buf.append(indent).append(indent).append(indent).append("mask").append(colon).append(lsep);
                    for(Map.Entry<String, Property<String, Pattern>> entry : cm.getMaskPattern().entrySet()) {
                        buf.append(indent).append(indent).append(indent).append(indent).append(dashBlank).append("name").append(colonBlank).append(entry.getKey()).append(lsep); 
                        buf.append(indent).append(indent).append(indent).append(indent).append(dBlank).append("type").append(colonBlank).append(entry.getValue().getName()).append(lsep);
                        buf.append(indent).append(indent).append(indent).append(indent).append(dBlank).append("pattern").append(colonBlank).append(Strings.quote(entry.getValue().getValue().pattern())).append(lsep);
                     }
                 }
            }
        }
        buf.append("kafka").append(colon).append(lsep);
        // One block per message type, listing every property name with its value.
        for (Map.Entry<String, Properties> kafkaEntry : messageBrokerMap.entrySet()) {
            String messageType = kafkaEntry.getKey();
            Properties props = kafkaEntry.getValue();
            buf.append(indent).append(messageType).append(colon).append(lsep);
            // propertyNames also lists keys inherited from a Properties object's defaults, so
            // those broker settings are printed too.
            Enumeration<?> propsNames = props.propertyNames();
            while (propsNames.hasMoreElements()) {
            	String propsName = String.valueOf(propsNames.nextElement());
                buf.append(indent).append(indent).append(propsName).append(colonBlank).append(props.getProperty(propsName)).append(lsep);
            }
        }
        buf.append("kafka-rest").append(colon).append(lsep);
        // The server address and the file paths go through Strings.dquote, while filters and
        // patterns go through Strings.quote.
        buf.append(indent).append("server").append(colonBlank).append(Strings.dquote(kafkaRestServer)).append(lsep);
        buf.append(indent).append("base64Enabled").append(colonBlank).append(kafkaRestBase64Enabled).append(lsep);
        buf.append(indent).append("batchSize").append(colonBlank).append(kafkaRestBatchSize).append(lsep);
        buf.append(indent).append("flushIntervalMs").append(colonBlank).append(kafkaRestFlushIntervalMs).append(lsep);
        buf.append(indent).append("maxSendThread").append(colonBlank).append(kafkaRestMaxSendThread).append(lsep);
        buf.append("file").append(colon).append(lsep);
        buf.append(indent).append("dataDir").append(colonBlank).append(Strings.dquote(dataDir)).append(lsep);
        buf.append(indent).append("bufferedIO").append(colonBlank).append(bufferedIO).append(lsep);
        buf.append(indent).append("bufferSize").append(colonBlank).append(bufferSize).append(lsep);
        buf.append(indent).append("maxHistory").append(colonBlank).append(maxHistory).append(lsep);
        buf.append(indent).append("fileNamePattern").append(colonBlank).append(Strings.dquote(fileNamePattern)).append(lsep);
        if(filters != null && filters.size()>0) {
            buf.append("filters").append(colon).append(lsep);
            for(String filter : filters) {
                buf.append(indent).append(dashBlank).append(Strings.quote(filter)).append(lsep);
            }
        }
        if(groupServices != null && groupServices.size()>0) {
            buf.append("services").append(colon).append(lsep);
            Set<Map.Entry<String, List<String>>> entries = groupServices.entrySet();
            for(Map.Entry<String, List<String>> me : entries) {
                String group = me.getKey(); 
                List<String> values = me.getValue();
                // Groups with an empty list are skipped entirely, including their group line.
                if(!values.isEmpty()) {
                    buf.append(indent).append(dashBlank).append("group").append(colonBlank).append(group).append(lsep);
                    buf.append(indent).append(indent).append("values").append(colon).append(lsep);
                    for(String service : values) {
                        buf.append(indent).append(indent).append(indent).append(dashBlank).append(Strings.dquote(service)).append(lsep);
                    }
                }
             }
        }
        // Printed even when null, as the word null.
        buf.append("applicationRegisterAddress").append(colonBlank).append(applicationRegisterAddress).append(lsep);
        if(envPropertySource != null && !envPropertySource.isEmpty()) {
            buf.append("envPropertySource").append(colon).append(lsep);
            Iterator<String> keys = envPropertySource.keySet().iterator();
            while(keys.hasNext()) {
               String key = keys.next();
               buf.append(indent).append(indent).append(key).append(colonBlank).append(envPropertySource.get(key)).append(lsep);
            }
        }

        // The map is static, so every instance prints the same labels here.
        if(envConstLabels != null && !envConstLabels.isEmpty()) {
           buf.append("envConstLabels").append(colon).append(lsep);
           Iterator<String> keys = envConstLabels.keySet().iterator();
           while(keys.hasNext()) {
              String key = keys.next();
              buf.append(indent).append(indent).append(key).append(colonBlank).append(envConstLabels.get(key)).append(lsep);
           }
        }
        return buf.toString();
    }
    
    /**
     * Upper-cases with Locale.ENGLISH so that "info" maps to INFO under any default locale. Blank
     * names and names that are not Level constants yield null.
     */
    private static Level readLevel(final String levelName) {
        if (Strings.isNotBlank(levelName)) {
            try {
                return Level.valueOf(levelName.toUpperCase(Locale.ENGLISH));
    
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }

       return null;
    }

    /**
     * Uses Float.parseFloat only as a test and discards the result, so anything it accepts counts,
     * such as "1e-1" or "0.5f". Inputs like "1/4" and "85%" do not count.
     */
    private static boolean isFloatNumber(String str) {
       boolean isFloat = false;
       if(Strings.isNotBlank(str)) {
           try {
               Float.parseFloat(str);
               isFloat = true;
           } catch (NumberFormatException e) {
           }
       }
       return isFloat;
    }

    /**
     * Not checked for blank. Placeholders need ${, so the date token in "%d{yyyy-MM-dd}" passes
     * through unchanged.
     */
    public void setFileNamePattern(String fileNamePattern) {
        this.fileNamePattern = replacePlaceholderWithProOrEnv(fileNamePattern);
    }

    /**
     * Protected accessor to the static map; the public envConstLabels method delegates to it.
     */
    protected Map<String, String> getEnvConstLabels() {
        return envConstLabels;
    } 
    
    @Override
    public Map<String, String> envConstLabels () {
        return getEnvConstLabels();
    }
}
