/*
 * Holds the tracing framework's shared constants: default on/off switches, probe type labels for
 * entry points and local calls, message type names, appender and Kafka topic names, queue and
 * batch sizes, and nested groups of context keys, message field names, sampling states and
 * configuration property keys. Every member is a public static final primitive or String set from
 * a literal, so each is a compile-time constant that the Java compiler copies into any class that
 * reads it. Editing a value here therefore only takes effect in dependent classes once they are
 * recompiled too. The nested classes hold no state and only group related names. Several string
 * values repeat across groups, so two constants with different names can still stand for the same
 * key.
 */
package com.ai.aif.log4x.util;

/**
 * 链路追踪框架常量定义
 * 
 */
public class TraceConstants {

    /**
     * 链路追踪开关
     */
    public static final boolean TRACE_ENABLED = false;
    
    
    /**
     * 链路追踪日志默认开关
     */
    public static final boolean LOG_ENABLED = false;

    /**
     * 性能追踪日志默认开关
     */
    public static final boolean PERFORMANCE_LOG_ENABLED = false;
    /**
     * Another boolean switch that defaults to off, like the three above, but it has no
     * description. Because it is a constant false, a branch that tests it directly is dropped at
     * compile time until the value is changed and the dependent classes are rebuilt.
     */
    public static final boolean COLLECT_EXCEPTION_MESSAGE = false;

    /**
     * 链路追踪的上下文在RPC调用时的集合名
     */
    public static final String TRACE_CONTEXT_NAME = "Log4x-Context";

    /**
     * Trace消息中，标示WEB调用入口点时的type值：web
     */
    public static final String PROBE_TYPE_WEB = "WEB";

    /**
     * Trace消息中，标示短信调用入口点时的type值：sms
     */
    public static final String PROBE_TYPE_SMS = "SMS";

    /**
     * Trace消息中，标示ESB调用入口点时的type值：esb
     */
    public static final String PROBE_TYPE_ESB = "ESB";

    /**
     * Trace消息中，标示cboss数据采集入口点时的type值：cboss
     */
    public static final String PROBE_TYPE_CBOSS = "CBOSS";

    /**
     * Trace消息中，标示跨中心调用时的type值：inter
     */
    public static final String PROBE_TYPE_INTER = "INTER";

    /**
     * Trace消息中，标示UIP调用的type值：uip
     */
    public static final String PROBE_TYPE_UIP = "UIP";

    /**
     * 日志做消息消费，标示MQ调用的type值：msg
     */
    public static final String PROBE_TYPE_MSG = "MSG";

    /**
     * Trace消息中，标示本地方法调用的type值：srv、dao
     */
    public static final String PROBE_TYPE_SRV = "SRV";
    /**
     * The comment above SRV also covers this constant, which names both srv and dao. The stored
     * values are upper-case, like most probe types here; EJBCall is the one mixed-case exception.
     */
    public static final String PROBE_TYPE_DAO = "DAO";
    /**
     * A third local-call probe type, declared next to SRV and DAO but without a description of its
     * own.
     */
    public static final String PROBE_TYPE_JDBC = "JDBC";

    /**
     * 标记EJB方法
     */
    public static final String PROBE_TYPE_EJB = "EJBCall";

    /**
     * 标记ACCESS
     */
    public static final String PROBE_TYPE_ACCESS = "ACCESS";

    /**
     * 标记AUTHENTICATION
     */
    public static final String PROBE_TYPE_AUTHENTICATION = "AUTH";

    /**
     * 标记协议转换、报文转换流程
     */
    public static final String PROBE_TYPE_PROTOCOL_TRANSFORM = "PT";

    /**
     * 标记服务路由选择流程
     */
    public static final String PROBE_TYPE_SERVICE_ROUTE = "SR";

    /**
     * Message type names are written in capitalised camel case, unlike the upper-case probe types.
     * String.equals is case-sensitive, so "Trace" does not match "TRACE".
     */
    public static final String MSG_TYPE_MESSAGE = "Message";
    public static final String MSG_TYPE_MONITOR = "Monitor";
    public static final String MSG_TYPE_TRACE = "Trace";
    /**
     * This value is a separate name, not a variant of MSG_TYPE_TRACE. A check that equals "Trace"
     * does not match "NullTrace".
     */
    public static final String MSG_TYPE_NULLTRACE = "NullTrace";
    public static final String MSG_TYPE_METRIC = "Metric";
    public static final String MSG_TYPE_LOG = "Log";
    public static final String MSG_TYPE_RAW = "Raw";
    public static final String MSG_TYPE_SQL = "Sql";
    public static final String MSG_TYPE_DOCC = "Docc";
    /**
     * This is the only message type that joins two capitalised words. The exact spelling
     * "HttpRequest" must match wherever the type is compared.
     */
    public static final String MSG_TYPE_HTTPREQUEST = "HttpRequest";
    public static final String MSG_TYPE_AUDIT = "Audit";
    /**
     * This is the last message type in the group, and like the others its value is its own
     * camel-case string.
     */
    public static final String MSG_TYPE_BIZ_LOGGING = "BizLogging";

    /**
     * log4j appender类型，支持kafka，file
     */
    public static final String APPENDER_KAFKA = "kafka";
    public static final String APPENDER_LOG_FILE_DIR = "";
    /**
     * Second appender type. Together with APPENDER_KAFKA it makes up the two lower-case names,
     * kafka and file, that the comment above lists.
     */
    public static final String APPENDER_FILE = "file";

    /**
     * 日志文件size
     */
    public static final int MAX_FILE_SIZE = 100;

    /**
     * 
     * APP_SERVER_IP_CONFIG server.ip
     * docker.container.id server.ip>docker.container.id>localhost
     */
    public static final String APP_SERVER_IP_CONFIG = "";

    /**
     * 队列大小
     */
    public static final int QUEUE_SIZE = 5000;

    /**
     * 批量发送大小
     */
    public static final int BATCH_SIZE = 1;

    /**
     * kafka消息队列发送的topic,监控日志主题
     */
    public static final String KAFKA_METRIC_TOPIC = "CRM-METRIC-TOPIC";

    /**
     * kafka消息队列发送的topic，访问日志主题
     */
    public static final String KAFKA_TRACE_TOPIC = "CRM-TRACE-TOPIC";

    /**
     * kafka消息队列发送的topic，普通日志主题
     */
    public static final String KAFKA_LOG_TOPIC = "CRM-LOG-TOPIC";
    /**
     * kafka消息队列发送的topic，性能日志主题
     */
    public static final String KAFKA_PERFORMANCE_LOG_TOPIC = "CRM-PERFORMANCE_LOG_TOPIC";
    /**
     * A further default-off switch, declared with no description, placed after the topic names.
     */
    public static final boolean METRIC_FLAG = false;

    /**
     * Apart from these, every top-level boolean in this class is false; this is the one switch
     * that defaults to on.
     */
    public static final boolean MSG_FORMAT_COMPATIBLE = true;

    /**
     * Default-off boolean. As with the other switches, changing it here has no effect on classes
     * compiled against the old value until they are rebuilt.
     */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * The value starts with a literal dollar sign. If it is passed to a regex-based method such as
     * String.split or replaceAll, the $ acts as an end-of-input anchor, so quote it with
     * Pattern.quote or use plain String methods such as endsWith or indexOf.
     */
    public static final String TRACE_CONTEXT_SUFFIX = "$END";

    /**
     * Key names for entries held in the trace context. Some values equal those in Field (TRACE_ID
     * and Field.TRACEID are both "traceId", and OP_CODE is "opCode" in both), but SAMPLE here is
     * "sampleFlag" while Field.SAMPLE is "sample". The two groups are not interchangeable key for
     * key.
     */
    public static class TraceContext {

        /**
         * 链路追踪TraceId上下文key
         */
        public static final String TRACE_ID = "traceId";

        /**
         * 链路追踪ID上下文key
         */
        public static final String ID = "id";

        /**
         * 链路追踪采样信息上下文key
         */
        public static final String SAMPLE = "sampleFlag";

        /**
         * 链路追踪流水上下文key
         */
        public static final String SERIAL_NO = "serialNo";

        /**
         * 服务名上下文key
         */
        public static final String SERVICE_NAME = "serviceName";

        /**
         * 中心上下文key
         */
        public static final String CENTER = "center";

        /**
         * 集群上下文key
         */
        public static final String CLUSTER = "cluster";

        /**
         * 渠道上下文key
         */
        public static final String CHANNEL = "channel";

        /**
         * 地区上下文key
         */
        public static final String REGION = "region";

        /**
         * 操作编码上下文key
         */
        public static final String OP_CODE = "opCode";

        /**
         * 交易流水号上下文key
         */
        public static final String TRANS_ID = "transId";

        /**
         * 页面编码上下文key
         */
        public static final String PAGE_ID = "pageId";

        /**
         * 交易编码上下文key
         */
        public static final String BIZ_CODE = "bizCode";

        /**
         * 业务单元标识上下文key
         */
        public static final String BIZ_UNITID = "bizUnitId";

        /**
         * 操作开始事件key
         */
        public static final String START_TIME = "startTime";

        /**
         * Application name key, declared without a description and written in the same camel case
         * as the other context keys.
         */
        public static final String APPLICATION_NAME = "applicationName";
        /**
         * Application type key, paired with APPLICATION_NAME just above.
         */
        public static final String APPLICATION_TYPE = "applicationType";

        /**
         * appid
         */
        public static final String APP_ID = "appId";
    }

    /**
     * Field names used in trace messages. Several distinct constants share one string value:
     * WEB_SAMPLE_RECIP, ESB_SAMPLE_RECIP and UIP_SAMPLE_RECIP are all "sampleRatio"; WEB_OPID,
     * ESB_OPID, UIP_OPID and OP_ID are all "opId"; the three *_SN constants are "sn"; and
     * ESB_CHANNELCODE, UIP_CHANNELCODE and AO.CHANNEL_CODE are "channelCode". A map keyed by these
     * holds one entry per shared string, not one per constant.
     */
    public static class Field {

        /**
         * 链路追踪TraceId字段
         */
        public static final String TRACEID = "traceId";

        /**
         * 链路追踪ID上下文字段
         */
        public static final String ID = "id";

        /**
         * 链路追踪采样信息字段
         */
        public static final String SAMPLE = "sample";

        /**
         * TraceWEB采样比
         */
        public static final String WEB_SAMPLE_RECIP = "sampleRatio";

        /**
         * WEB调用URL字段
         */
        public static final String WEB_URL = "url";

        /**
         * WEB调用浏览器IP字段
         */
        public static final String WEB_CLIENTIP = "clientIp";

        /**
         * WEB调用操作编码字段
         */
        public static final String WEB_OPID = "opId";

        /**
         * WEB调用省份编码字段
         */
        public static final String WEB_SN = "sn";

        /**
         * WEB调用菜单ID字段
         */
        public static final String WEB_MENUID = "menuId";

        /**
         * WEB调用session字段
         */
        public static final String WEB_SESSIONID = "sessionId";

        /**
         * WEB调用流水号字段
         */
        public static final String WEB_SERIANO = "bizSerialNo";

        /**
         * TraceESB采样比
         */
        public static final String ESB_SAMPLE_RECIP = "sampleRatio";

        /**
         * ESB渠道字段
         */
        public static final String ESB_CHANNELCODE = "channelCode";

        /**
         * ESB协议字段
         */
        public static final String ESB_PROTOCOLNAME = "protocolName";

        /**
         * ESB调用操作编码字段
         */
        public static final String ESB_OPID = "opId";

        /**
         * ESB调用省份编码字段
         */
        public static final String ESB_SN = "sn";

        /**
         * TraceUIP采样比
         */
        public static final String UIP_SAMPLE_RECIP = "sampleRatio";

        /**
         * UIP渠道字段（群接口通道）
         */
        public static final String UIP_CHANNELCODE = "channelCode";

        /**
         * UIP协议字段（群接口名称）
         */
        public static final String UIP_PROTOCOLNAME = "protocolName";

        /**
         * UIP调用操作编码字段
         */
        public static final String UIP_OPID = "opId";

        /**
         * UIP调用省份编码字段
         */
        public static final String UIP_SN = "sn";

        /**
         * 服务调用业务中心字段
         */
        public static final String SRV_BIZCENTER = "bizCenter";

        /**
         * DAO数据源名字段
         */
        public static final String DAO_DSNAME = "dsName";

        /**
         * DAO调用实现对象方法字段
         */
        public static final String DAO_SQL = "sql";

        /**
         * 链路纬度调用返回码
         */
        public static final String RETURN_CODE = "retCode";

        /**
         * 链路纬度调用返回信息
         */
        public static final String RETURN_MSG = "retMsg";

        /**
         * 链路纬度调用错误码
         */
        public static final String ERROR_CODE = "errorCode";

        /**
         * 链路纬度调用错误信息
         */
        public static final String ERROR_MSG = "errorMsg";

        /**
         * 交易执行所在服务器IP地址
         */
        public static final String SERVER_IP = "serverIp";

        /**
         * 操作编码，交易编码
         */
        public static final String OP_CODE = "opCode";

        /**
         * 操作工号
         */
        public static final String OP_ID = "opId";

        /**
         * 工号所在组织编码
         */
        public static final String ORG_ID = "orgId";

        /**
         * 业务系统操作编码
         */
        public static final String SYS_OP_CODE = "sysOpCode";

        /**
         * 区域编码
         */
        public static final String REGION_CODE = "regionCode";

        /**
         * 调用服务方法入参
         */
        public static final String PARAM_IN = "paramIn";

        /**
         * 调用服务方法出参
         */
        public static final String PARAM_OUT = "paramOut";

        /**
         * AO部分TRACE字段
         */
        public static class AO {
            /**
             * app应用标识
             */
            public static final String APP_ID = "appId";

            /**
             * 请求端ip
             */
            public static final String CLIENT_IP = "clientIp";

            /**
             * 黑IP地址列表
             */
            public static final String BLACK_IP_LIST = "blackIpList";

            /**
             * 白IP地址列表
             */
            public static final String WHITE_IP_LIST = "whiteIpList";

            /**
             * 请求令牌
             */
            public static final String TOKEN = "token";

            /**
             * 请求服务标识
             */
            public static final String SERVICE_ID = "serviceId";

            /**
             * 请求服务编码
             */
            public static final String SERVICE_CODE = "serviceCode";

            /**
             * 请求能力标识
             */
            public static final String ABILITY_ID = "abilityId";

            /**
             * 请求能力编码
             */
            public static final String ABILITY_CODE = "abilityCode";

            /**
             * 请求用户标识
             */
            public static final String UID = "uid";

            /**
             * 请求渠道编码
             */
            public static final String CHANNEL_CODE = "channelCode";

            /**
             * 请求中心编码
             */
            public static final String CENTER_CODE = "centerCode";

            /**
             * 路由编码
             */
            public static final String ROUTE_PATH = "routePath";

            /**
             * 请求进入标识
             */
            public static final String ROUTE_KEY = "routeKey";

            /**
             * App节点编码
             */
            public static final String APP_NODE_CODE = "appNodeCode";

            /**
             * App节点地址
             */
            public static final String APP_NODE_ADDRESS = "appNodeAddress";

            /**
             * 接入协议
             */
            public static final String ACCESS_PROTOCOL = "accessProtocol";

            /**
             * 接入报文
             */
            public static final String ACCESS_MESSAGE = "accessMessage";

            /**
             * 出口协议
             */
            public static final String OUT_PROTOCOL = "outProtocol";

            /**
             * 出口报文
             */
            public static final String OUTGOING_MESSAGE = "outgoingMessage";

            /**
             * IP类型
             */
            public static final String IP_TYPE = "ipType";

            /**
             * 格式化类型
             */
            public static final String FORMAT = "format";

        }

    }

    /**
     * The three sampling states are the ints 1, -1 and 0, so the sign carries the decision. An int
     * field that is never assigned defaults to 0 in Java, which equals INIT_SAMPLE, so an unset
     * state reads as undecided rather than as either choice. RATIO is a float literal 1, stored as
     * 1.0f.
     */
    public static class Sample {

        /**
         * 采样比
         */
        public static final float RATIO = 1;

        /**
         * 采样纬度
         */
        public static final String DIMENSION = "";

        /**
         * 需要采样
         */
        public static final int NEED_SAMPLE = 1;

        /**
         * 不需要采样
         */
        public static final int NO_SAMPLE = -1;

        /**
         * 初始化采样状态（在此状态下可由后续其他逻辑决定是否需要链路追踪）
         */
        public static final int INIT_SAMPLE = 0;
    }

    /**
     * Names of configuration properties, not their values. Each constant is the key to look up,
     * and the setting itself comes from wherever that key is read.
     */
    public static class Config {
        /**
         * Include-list key for message service filtering, paired with the exclude-list key on the
         * next line. Both share the "msg.service.filter." prefix.
         */
        public static final String MSG_SERVICE_FILTER_INCLUDES = "msg.service.filter.includes";
        /**
         * Exclude-list counterpart of MSG_SERVICE_FILTER_INCLUDES. It differs from it only in the
         * last segment of the key.
         */
        public static final String MSG_SERVICE_FILTER_EXCLUDES = "msg.service.filter.excludes";
        /**
         * Property key for the trace entrance setting. It is the only key in this group under the
         * "trace." prefix.
         */
        public static final String TRACE_ENTRANCE = "trace.entrance";
        /**
         * The property key itself ends in ".ms", which names the unit expected for the interval
         * value.
         */
        public static final String MONITOR_LOG_INTERVAL_MS = "monitor.log.interval.ms";

        /**
         * Dotted key matching the first name in the server IP precedence chain described on
         * APP_SERVER_IP_CONFIG.
         */
        public static final String JVM_SERVER_IP = "server.ip";
        /**
         * Written in upper case with underscores, unlike the dotted JVM_ keys. The ENV_ and JVM_
         * constants share no string, so each server IP source is looked up under its own name.
         */
        public static final String ENV_SERVER_IP = "CSF_APP_SERVER_IP";

        /**
         * Dotted key matching the middle name in the server IP precedence chain described on
         * APP_SERVER_IP_CONFIG, between server.ip and localhost.
         */
        public static final String JVM_DOCKER_ID = "docker.container.id";
    }
}
