/*
 * Holds the identity and routing fields that travel with a trace and renders them either as JSON
 * or as strings joined with '#'. Every String field starts as "" and no setter stores null, so
 * getters and the joined forms never give null. Several setters also ignore "", so once those
 * fields are set they cannot be cleared through the setters. The active flag is kept out of the
 * JSON and is passed on only by copying between objects, as Trace does.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ai.aif.log4x.util.JsonHelper;
import com.ai.aif.log4x.util.TraceConstants.Sample;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility=Visibility.NONE)
public  class TraceContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final int VERSION =4;
	
	private String traceId = "";
	private String id = "";
	/**
	 * Starts at the library's initial sample value until a caller or an upstream context sets it.
	 */
	private int sampleFlag = Sample.INIT_SAMPLE;
	private String serialNo = "";
	private String serviceName = "";
	private String center = "";
	private String cluster = "";
	private String channel = "";
	private String region = "";
	private String opCode = "";
	private String transId = "";
	private String pageId = "";
	private String bizCode = "";
	
	private String bizUnitId = "";

	private long startTime;
	
	private String applicationName ="";
	private String applicationType="";
	private String appId ="";
	/**
	 * Position of the span in its trace; a sub-trace takes its parent's value plus one.
	 */
	private long seq;

	public static final String FIELD_SEPARATOR = "#";
	
	private boolean active = false;
	
	/**
	 * The channel comes from the configuration; a null configured channel leaves the default "".
	 */
	public TraceContext() {
		super();
		setChannel(Log4xManager.config().getChannel());
	}
	
	
	@JsonInclude(Include.NON_EMPTY)
	public String getTraceId() {
		return traceId;
	}
	/**
	 * Only null is ignored here, so "" does replace an existing trace id.
	 */
	public void setTraceId(String traceId) {
		if (traceId != null) {
			this.traceId = traceId;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getId() {
		return id;
	}
	public void setId(String id) {
		if (id != null) {
			this.id = id;
		}
	}
	
	@JsonInclude(Include.NON_NULL)
	public int getSampleFlag() {
		return sampleFlag;
	}
	public void setSampleFlag(int sampleFlag) {
		this.sampleFlag = sampleFlag;
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		if (serialNo != null) {
			this.serialNo = serialNo;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getServiceName() {
		return serviceName;
	}
	
	public void setServiceName(String serviceName) {
		if (serviceName != null) {
			this.serviceName = serviceName;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getCenter() {
		return center;
	}
	
	public void setCenter(String center) {
		if (center != null) {
			this.center = center;
		}
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getCluster() {
		return cluster;
	}
	
	public void setCluster(String cluster) {
		if (cluster != null) {
			this.cluster = cluster;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getChannel() {
		return channel;
	}
	
	public void setChannel(String channel) {
		if (channel != null) {
			this.channel = channel;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getRegion() {
		return region;
	}
	
	public void setRegion(String region) {
		if (region != null) {
			this.region = region;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getTransId() {
		return transId;
	}
	
	public void setTransId(String transId) {
		if (transId != null) {
			this.transId = transId;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getPageId() {
		return pageId;
	}
	
	public void setPageId(String pageId) {
		if (pageId != null) {
			this.pageId = pageId;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getOpCode() {
		return opCode;
	}
	
	public void setOpCode(String opCode) {
		if (opCode != null) {
			this.opCode = opCode;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getBizUnitId() {
		return bizUnitId;
	}
	/**
	 * Both null and "" are ignored, unlike the null-only setters above, so a blank incoming value
	 * cannot overwrite an existing one.
	 */
	public void setBizUnitId(String bizUnitId) {
		if (bizUnitId != null&&!bizUnitId.equals("")) {
			this.bizUnitId = bizUnitId;
		}
	}
	@JsonInclude(Include.NON_EMPTY)
	public String getBizCode() {
		return bizCode;
	}
	public void setBizCode(String bizCode) {
		if (bizCode != null&&!bizCode.equals("")) {
			this.bizCode = bizCode;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
		
	
	@JsonInclude(Include.NON_EMPTY)
	public String getApplicationName() {
		return applicationName;
	}
	public void setApplicationName(String applicationName) {
		if (applicationName != null&&!applicationName.equals("")) {
			this.applicationName = applicationName;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getApplicationType() {
		return applicationType;
	}
	public void setApplicationType(String applicationType) {
		if (applicationType != null&&!applicationType.equals("")) {
			this.applicationType = applicationType;
		}
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		if (appId != null&&!appId.equals("")) {
			this.appId = appId;
		}
	}
	
	
	@JsonInclude(Include.NON_NULL)
	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	
	
	@JsonIgnore
	public boolean isActive() {
		return active;
	}
	@JsonIgnore
	public void setActive(boolean active) {
		this.active = active;
	}


	public String toJsonString() {
		return JsonHelper.writeValueAsString(this);	
	}
	
	@Override
	public String toString() {
		// The JSON text is followed by the fixed marker "$END".
		return toJsonString() + "$END";
	}
	

	/**
	 * Joins 14 fields in a fixed order with '#', the same text as FIELD_SEPARATOR. Empty fields
	 * still produce their separators, so an all-default context gives 13 '#' characters around the
	 * sample flag.
	 */
	public String toStringV4(){
		StringBuilder buf = new StringBuilder();
		buf.append(this.traceId);
		buf.append("#").append(this.id);
		buf.append("#").append(this.sampleFlag);
		buf.append("#").append(this.serialNo);
		buf.append("#").append(this.serviceName);
		buf.append("#").append(this.center);
		buf.append("#").append(this.cluster);
		buf.append("#").append(this.channel);
		buf.append("#").append(this.region);
		buf.append("#").append(this.opCode);
		buf.append("#").append(this.transId);
		buf.append("#").append(this.pageId);
		buf.append("#").append(this.bizCode);
		buf.append("#").append(this.bizUnitId);
		return buf.toString();
	}
	
	/**
	 * Joins 9 fields. Channel and region come before cluster here, unlike toStringV4, so a reader
	 * must use the order that matches the format it receives.
	 */
	public String toStringV3(){
		StringBuilder buf = new StringBuilder();
		buf.append(this.traceId);
		buf.append("#").append(this.id);
		buf.append("#").append(this.sampleFlag);
		buf.append("#").append(this.serialNo);
		buf.append("#").append(this.serviceName);
		buf.append("#").append(this.center);
		buf.append("#").append(this.channel);
		buf.append("#").append(this.region);
		buf.append("#").append(this.cluster);
		return buf.toString();
	}
}
