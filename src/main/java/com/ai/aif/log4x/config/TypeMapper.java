/*
 * Maps message type strings to MessageInfo settings. reset builds a fresh map in which the
 * built-in types share the trace, log, metric or default settings, adds one entry per custom
 * message from Log4xManager.config(), and then swaps the whole map into the static field. The
 * static initializer calls reset when the class is first used, so the configuration must be
 * loadable by then. The three lookups fall back differently for an unknown type: getName gives
 * "default", getTopic the global message topic, and getMessageInfo the "Message" entry.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.Log4xManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类保存日志信息类型和消息配置信息{@link MessageInfo}的映射关系。
 *
 */
public class TypeMapper {

    /**
     * Only assigned whole by reset; the lookups read it but never change it.
     */
    private static Map<String,MessageInfo> mapper;

    public static void reset(){
        // Filling a local map and assigning it at the end means lookups made during a reset keep
        // using the previous complete map.
        Map<String,MessageInfo> initMap = new HashMap<>();
        initMap.put("Message", createMessageInfo("default"));
        initMap.put("Trace", createMessageInfo("trace"));
        // Every put calls createMessageInfo again, so "Trace" and "NullTrace" hold separate
        // instances with equal values.
        initMap.put("NullTrace", createMessageInfo("trace"));
        initMap.put("Log", createMessageInfo("log"));
        initMap.put("log", createMessageInfo("log"));
        initMap.put("jsonlog", createMessageInfo("log"));
        initMap.put("syslog", createMessageInfo("log"));
        initMap.put("Metric", createMessageInfo("metric"));
        initMap.put("Monitor", createMessageInfo("metric"));
        List<CustomMessage> customMessageConf = Log4xManager.config().getCustomMessageConf();
        // Custom entries go in after the built-ins, so they override a built-in key of the same
        // name, and a later duplicate name overwrites an earlier one; the list itself must not be
        // null.
        if(!customMessageConf.isEmpty()){
            for(CustomMessage cm : customMessageConf){
                initMap.put(cm.getName(),new MessageInfo(cm.getName(),cm.getTopic(),cm.getBufferFullPolicy(),cm.getBackupPolicy(),cm.getFailurePolicy(),cm.getCharset()));
            }
        }
        mapper = initMap;
    }

    static {
        reset();
    }

    /**
     * 根据消息类型获取消息名称
     */
    public static String getName(String msgType) {
        MessageInfo info;
        // For example, "jsonlog" gives "log", while "Audit" with no custom entry gives "default".
        return (info = mapper.get(msgType)) != null ? info.getName() : "default" ;
    }

    /**
     * 根据消息类型获取 topic
     */
    public static String getTopic(String msgType) {
        MessageInfo info;
        // An unknown type falls back to the global message topic, the topic of the "Message"
        // entry that getMessageInfo falls back to.
        return (info = mapper.get(msgType)) != null ? info.getTopic() : Log4xManager.config().getMsgTopic() ;
    }
    /**
     * 根据消息类型获取消息配置
     */
    public static MessageInfo getMessageInfo(String msgType) {
        MessageInfo info;
        // The "Message" entry is built from the default settings, so unknown types use the message
        // topic and default policies.
        return (info = mapper.get(msgType)) != null ? info : mapper.get("Message");
    }

    /**
     * Any name other than trace, log or metric yields "default". That entry uses the message topic
     * with the default policies and charset.
     */
    public static MessageInfo createMessageInfo(String name){
        // The literal comes first in each comparison, so a null name reaches the default branch
        // instead of throwing.
        if("trace".equals(name)){
            return new MessageInfo("trace",
                    Log4xManager.config().getTraceTopic(),
                    Log4xManager.config().getBufferFullPolicyOfTrace(),
                    Log4xManager.config().getBackupPolicyOfTrace(),
                    Log4xManager.config().getFailurePolicyOfTrace(),
                    Log4xManager.config().getTraceCharset());
        }else if("log".equals(name)){
            return new MessageInfo("log",
                    Log4xManager.config().getLogTopic(),
                    Log4xManager.config().getBufferFullPolicyOfLog(),
                    Log4xManager.config().getBackupPolicyOfLog(),
                    Log4xManager.config().getFailurePolicyOfLog(),
                    Log4xManager.config().getLogCharset());
        }else if("metric".equals(name)){
            return new MessageInfo("metric",
                    Log4xManager.config().getMetricTopic(),
                    Log4xManager.config().getBufferFullPolicyOfMetric(),
                    Log4xManager.config().getBackupPolicyOfMetric(),
                    Log4xManager.config().getFailurePolicyOfMetric(),
                    Log4xManager.config().getMetricCharset());
        }else{
            return new MessageInfo("default",
                    Log4xManager.config().getMsgTopic(),
                    Log4xManager.config().getDefaultBufferFullPolicy(),
                    Log4xManager.config().getDefaultBackupPolicy(),
                    Log4xManager.config().getDefaultFailurePolicy(),
                    Log4xManager.config().getDefaultCharset());
        }
    }
}
