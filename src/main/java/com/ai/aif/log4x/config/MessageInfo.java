/*
 * Holds the resolved delivery settings for one message type: group name, topic, buffer-full,
 * backup and failure policy strings, and charset. The constructor is package-private, and
 * TypeMapper builds instances either from the global trace, log, metric or default settings or
 * from a CustomMessage. TypeMapper then hands them out from its map. The setters are public and
 * the map holds the same object, so changing a returned instance changes what later lookups of
 * that type return.
 */
package com.ai.aif.log4x.config;

import java.nio.charset.Charset;

/**
 * 该类保存定义消息的相关配置。
 *
 */
public class MessageInfo {
    private String name;
    private String topic;
    private String bufferFullPolicy;
    private String backupPolicy;
    private String failurePolicy;

    private Charset charset;

    /**
     * Stores each argument as given with no null checks; name is the settings group such as
     * "trace" or "default", not the type key it is stored under.
     */
    MessageInfo(String name, String topic,String bufferFullPolicy, String backupPolicy, String failurePolicy,Charset charset){
        this.name = name;
        this.topic = topic;
        this.bufferFullPolicy = bufferFullPolicy;
        this.backupPolicy = backupPolicy;
        this.failurePolicy = failurePolicy;
        this.charset = charset;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTopic() {
        return topic;
    }
    public void setTopic(String topic) {
        this.topic = topic;
    }
    public String getBufferFullPolicy() {
        return bufferFullPolicy;
    }
    public void setBufferFullPolicy(String bufferFullPolicy) {
        this.bufferFullPolicy = bufferFullPolicy;
    }
    public String getBackupPolicy() {
        return backupPolicy;
    }
    public void setBackupPolicy(String backupPolicy) {
        this.backupPolicy = backupPolicy;
    }
    public String getFailurePolicy() {
        return failurePolicy;
    }
    public void setFailurePolicy(String failurePolicy) {
        this.failurePolicy = failurePolicy;
    }
    public Charset getCharset() {
        return charset;
    }
    public void setCharset(Charset charset) {
        this.charset = charset;
    }
}
