/*
 * Holds the settings of one user-defined message type: its name, topic, buffer-full, backup and
 * failure policy strings, a masking switch with its patterns, and a charset. TypeMapper.reset
 * reads each such object from the configuration's custom message list and copies the name, topic,
 * three policies and charset into a MessageInfo keyed by the name; the mask fields are not copied
 * there. Unset fields keep the defaults below: "discard", "NONE", "NONE", masking off and UTF-8.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.util.Charsets;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 自定义消息的配置信息
 *
 */
public class CustomMessage {
    /**
     * Also serves as the key in TypeMapper's map, so a name equal to a built-in type such as "Log"
     * replaces that built-in entry.
     */
    private String name;
    private String topic;
    private String bufferFullPolicy = "discard";
    private String backupPolicy = "NONE";
    private String failurePolicy = "NONE";
    public String getFailurePolicy() {
        return failurePolicy;
    }

    public void setFailurePolicy(String failurePolicy) {
        this.failurePolicy = failurePolicy;
    }

    public String getBackupPolicy() {
        return backupPolicy;
    }

    public void setBackupPolicy(String backupPolicy) {
        this.backupPolicy = backupPolicy;
    }

    private boolean maskEnabled = false;
    /**
     * Starts as an empty map, so getMaskPattern returns an empty map rather than null until
     * setMaskPattern is given something else.
     */
    private Map<String,Property<String,Pattern>> maskPattern = new HashMap<>();
    
    private Charset charset = Charsets.UTF_8;
    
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
    public boolean isMaskEnabled() {
        return maskEnabled;
    }
    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }
    public Map<String, Property<String, Pattern>> getMaskPattern() {
        return maskPattern;
    }
    /**
     * Keeps the caller's map object itself, so later changes made through that reference show up
     * here.
     */
    public void setMaskPattern(Map<String, Property<String, Pattern>> maskPattern) {
        this.maskPattern = maskPattern;
    }
    public Charset getCharset() {
        return charset;
    }
    public void setCharset(Charset charset) {
        this.charset = charset;
    }
    
}
