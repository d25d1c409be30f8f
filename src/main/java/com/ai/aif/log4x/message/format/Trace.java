/*
 * Represents one traced call as a Message that becomes JSON through its getters, since field
 * auto-detection is turned off. Identity and propagation data (trace id, span id, sequence, sample
 * flag, routing and business codes, start time) live in an owned TraceContext, and the matching
 * getters and setters delegate to it. Call details sit in local fields or in three maps emitted as
 * spec, rpc and ext. A trace starts with fresh ids, then is filled from an upstream context by
 * setTraceContext, turned into a child by convertToSubTrace, or derived from another trace by copy
 * and createSubTrace.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ai.aif.log4x.message.format.misc.Thrown;
import com.ai.aif.log4x.util.Strings;
import com.ai.aif.log4x.util.UUIDFactory;

import java.util.HashMap;
import java.util.Map;

@JsonAutoDetect(fieldVisibility=Visibility.NONE)
public  class Trace extends Message{
	private static final long serialVersionUID = 1L;

	private String probeType;
	
	private TraceContext traceContext;
	
	private BizUnit bizUnit;
	private String parentId;//parentId
	private String caller;
	private String callType;
	private long startTime;
	private int elapsedTime;//cost
	private boolean success;
	private boolean bizSuccess =true;
	private boolean ps =false;
	private boolean da =false;
	private Throwable throwable;
	private Thrown thrown;
	private long gapTimeCost;
	private int err;
	private String pAppId;
	private String pAppName;
	private String pApplicationName;
	private String pApplicationType;
	private String remoteAddr;
	private String serverName;
	private String serverType;
	private String serverAddr;
	private String area;
	private String bizSessionId;
	
	/**
	 * Free-form attribute groups serialized under spec, rpc and ext; each is left out of the JSON
	 * while empty.
	 */
	private  Map<String, Object> specAttrMap = new HashMap<String, Object>();
	private Map<String, Object> rpcMap = new HashMap<String, Object>();
	private Map<String, Object> extMap = new HashMap<String, Object>();
	
	/**
	 * True until growOld runs; copy and convertToSubTrace clear it so that derived traces report
	 * isOld.
	 */
	private boolean newFlag = true;

	/**
	 * Builds a trace with new random trace and span ids and the configured probe type, then copies
	 * every constant label into extMap through addData, so labels show under ext from the start.
	 */
	public Trace() {
		super();
		traceContext = new TraceContext();
		super.setMsgType("Trace");
		this.setTraceId(UUIDFactory.createUUID());
		this.setId(UUIDFactory.createUUID());
		if (Strings.isNotBlank(Log4xManager.config().getProbeType())) {
			this.setProbeType(Log4xManager.config().getProbeType());
		}
		
		Map<String, String> constLabels = super.getConstLabels();
		if (!constLabels.isEmpty()) {
			for (String key : constLabels.keySet()) {
				String value = constLabels.get(key);
				this.addData(key, value);
			}
		}
	}
	
	@JsonInclude(Include.NON_NULL)
	public String getProbeType() {
		return probeType;
	}
	
	public void setProbeType(String probeType) {
		this.probeType = probeType;
	}

	@JsonProperty
	public String getTraceId() {
		return traceContext.getTraceId();
	}
	
	public void setTraceId(String traceId) {
		traceContext.setTraceId(traceId);
	}
	
	@JsonProperty
	public String getId(){
		return traceContext.getId();
	}
	
	public void setId(String id){
		traceContext.setId(id);
	}

	@JsonIgnore
	public int getSampleFlag(){
		return traceContext.getSampleFlag();
	}
	
	public void setSampleFlag(int sampleFlag) {
		traceContext.setSampleFlag(sampleFlag);
	}
	
	@JsonProperty("sn")
	public String getSerialNo(){
		return traceContext.getSerialNo();
	}

	public void setSerialNo(String serialNo){
		traceContext.setSerialNo(serialNo);
	}
	
	public String getServiceName() {
		return traceContext.getServiceName();
	}
	public void setServiceName(String serviceName) {
		traceContext.setServiceName(serviceName);
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getCenter() {
		return traceContext.getCenter();
	}

	public void setCenter(String center) {
		traceContext.setCenter(center);
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getCluster() {
		return traceContext.getCluster();
	}

	public void setCluster(String cluster) {
		traceContext.setCluster(cluster);
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getChannel() {
		return traceContext.getChannel();
	}

	public void setChannel(String channel) {
		traceContext.setChannel(channel);
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getRegion() {
		return traceContext.getRegion();
	}

	public void setRegion(String region) {
		traceContext.setRegion(region);
	}
	
	public void setAppId(String appId) {
		traceContext.setAppId(appId);
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getAppId() {
		return traceContext.getAppId();
	}
	
	public String getOpCode() {
		return traceContext.getOpCode();
	}

	public void setOpCode(String opcode) {
		traceContext.setOpCode(opcode);
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getTransId() {
		return traceContext.getTransId();
	}

	public void setTransId(String transId) {
		traceContext.setTransId(transId);
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getPageId() {
		return traceContext.getPageId();
	}


	public void setPageId(String pageId) {
		traceContext.setPageId(pageId);
	}
	
	@JsonIgnore
	public String getBizUnitId() {
		return traceContext.getBizUnitId();
	}
	
	public void setBizUnitId(String bizUnitId) {
		traceContext.setBizUnitId(bizUnitId);
	}
	
	@JsonIgnore
	public TraceContext getTraceContext() {
		return traceContext;
	}
	
	@JsonIgnore
	public String getTraceContextString() {
		return traceContext.toString();
	}
	
	/**
	 * Copies the values of the given context into this trace's own context rather than sharing the
	 * object; a null context is ignored. Because TraceContext setters skip null, and some also
	 * skip "", a blank source value leaves the current one in place. For example, a source appId
	 * of "" keeps this trace's appId, while a source traceId of "" replaces it, since setTraceId
	 * checks only for null.
	 */
	public void setTraceContext(TraceContext context) {	
		if (context != null) {
			traceContext.setActive(context.isActive());
			
			this.setTraceId(context.getTraceId());
			this.setId(context.getId());
			this.setSampleFlag(context.getSampleFlag());
			
			this.setSerialNo(context.getSerialNo());
			this.setCenter(context.getCenter());
			this.setCluster(context.getCluster());
			this.setChannel(context.getChannel());
			this.setRegion(context.getRegion());
			this.setOpCode(context.getOpCode());
			this.setTransId(context.getTransId());
			this.setPageId(context.getPageId());
			this.setBizCode(context.getBizCode());
			this.setBizUnitId(context.getBizUnitId());
			this.setStartTime(context.getStartTime());
			this.setApplicationName(context.getApplicationName());
			this.setApplicationType(context.getApplicationType());
			this.setAppId(context.getAppId());
			this.setSeq(context.getSeq());
		}

	}
	
	public void setCrossService(boolean crossService) {
	}
	
	//parentId
	@JsonProperty("pid")
	public String getParentId(){
		return parentId;
	}
	public void setParentId(String parentId){
		this.parentId = parentId;
	}

	//caller
	@JsonInclude(Include.NON_NULL)
	public String getCaller() {
		return caller;
	}
	
	
	/**
	 * Keeps the caller only when da is already true; otherwise it stores null, which getCaller's
	 * NON_NULL setting leaves out of the JSON.
	 */
	public void setCaller(String caller) {
		this.caller = da?caller:null;
	}
	
	/**
	 * Sets the da flag first, so the same call decides whether the caller is kept.
	 */
	public void setCaller(String caller,boolean da) {
		this.da = da;
		this.caller = da?caller:null;
	}
	
	/**
	 * Returns "" instead of null.
	 */
	public String getCallType() {
		return callType==null?"":callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public boolean isPs() {
		return ps;
	}

	public void setPs(boolean ps) {
		this.ps = ps;
	}

	@JsonIgnore
	public boolean isDa() {
		return da;
	}

	public void setDa(boolean da) {
		this.da = da;
	}

	
	@JsonInclude(Include.NON_NULL)
	public long getStartTime(){
		return traceContext.getStartTime();
	}
	public void setElapsedTime(int elapsedTime){
		this.elapsedTime = elapsedTime;
	}
	public int getElapsedTime(){
		return elapsedTime;
	}
	public void setSuccess(boolean success){
		this.success = success;
	}
	
	/**
	 * Overall result needs both the technical and the business flag; bizSuccess starts true, so
	 * the result follows success until setBizSuccess(false) is called.
	 */
	public boolean isSuccess(){
		return success&&bizSuccess;
	}
	
	@JsonIgnore
	public boolean isBizSuccess(){
		return bizSuccess;
	}
	
	public void setBizSuccess(boolean bizSuccess){
		this.bizSuccess = bizSuccess;
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public Thrown getThrown() {
		return thrown;
	}
	
	/**
	 * A non-null Throwable is also wrapped in a Thrown for serialization. A null argument clears
	 * throwable but leaves any earlier Thrown in place.
	 */
	public void setThrowable(Throwable t) {
		this.throwable =t;
		if (t!=null) {
			thrown = new Thrown(t);
		}
	}
	
	@JsonIgnore
	public Throwable getThrowable() {
		return throwable;
	}
	
	
	@JsonProperty("spec")
	@JsonInclude(Include.NON_EMPTY)
	public Map<String, Object> getSpecAttrMap() {
		return specAttrMap;
	}
	
	@JsonProperty("rpc")
	@JsonInclude(Include.NON_EMPTY)
	public Map<String, Object> getRpcMap() {
		return rpcMap;
	}
	
	@JsonProperty("ext")
	@JsonInclude(Include.NON_EMPTY)
	public Map<String, Object> getExtMap() {
		return extMap;
	}

	public void setClientIp(String ip){
		specAttrMap.put("clientIp", ip);
	}

	public void setUrl(String url){
		specAttrMap.put("url", url);
	}
	
	public void setDsName(String dsName){
		specAttrMap.put("dsName", dsName);
	}

	public void setSql(String sql){
		specAttrMap.put("sql", sql);
	}
	/**
	 * String.valueOf turns a missing entry into the text "null" rather than returning null.
	 */
	@JsonIgnore
	public String getSql() {
		return String.valueOf(specAttrMap.get("sql"));
	}
	
	public void setSqlParam(String ... sqlParam){
		specAttrMap.put("sqlParam", sqlParam);
	}

	public void setServerAddr(String serverAddr){
		this.serverAddr = serverAddr;
	}

	public void setProtocol(String protocol){
		rpcMap.put("protocol", protocol);
	}

	/**
	 * Request, response and message bodies go through cutParamLength before they are stored; the
	 * return code and sizes are stored as given.
	 */
	public void setReqBody(String reqBody){
		rpcMap.put("reqBody", cutParamLength(reqBody));
	}

	public void setRespBody(String respBody){
		rpcMap.put("respBody", cutParamLength(respBody));
	}

	public void setRetCode(String retCode){
		rpcMap.put("retCode", retCode);
	}

	public void setRetMsg(String retMsg){
		rpcMap.put("retMsg", cutParamLength(retMsg));
	}
	public void setReqBodySize(long size){
		rpcMap.put("reqBodySize", size);
	}

	public void setRespBodySize(long size){
		rpcMap.put("respBodySize", size);
	}
	
	public void setBizId(String bizId){
		extMap.put("bizId", bizId);
	}

	public void setBizCode(String bizCode) {
		traceContext.setBizCode(bizCode);
	}
	
	/**
	 * A blank key is ignored. String values pass through cutParamLength; the Object overload does
	 * the same for String values and stores any other value unchanged.
	 */
	public void addData(String key, String value) {
		if (Strings.isNotBlank(key)) {
			extMap.put(key, cutParamLength(value));
		}
	}
	
	public void addData(String key,Object value) {
		if (Strings.isNotBlank(key)) {
			if (value instanceof String) {
				extMap.put(key, cutParamLength((String)value));
			}else {
				extMap.put(key, value);
			}
		}
	}

	@JsonIgnore
	public String getData(String key, String defaultVal) {
		if (Strings.isNotBlank(key)) {
			Object obj = extMap.get(key);
			return obj != null ? String.valueOf(obj) : defaultVal;
		}
		return defaultVal;
	}

	
	/**
	 * Stamps the current time as this trace's start and logTime. Under probe type AT it first
	 * measures the gap from the context's previous start time, with a negative gap clamped to 0.
	 * For example, a context start of 1000 and a current time of 1250 give gapTimeCost 250, while
	 * a context start of 1300 gives 0. The context start time is then overwritten, so a later call
	 * measures from this stamp.
	 */
	public void tickTime() {
		this.startTime = SysDate.currentTime();
		long gapTime = 0;
		if ("AT".equals(getProbeType())) {
			gapTime =startTime - this.traceContext.getStartTime();
		}
		this.gapTimeCost = ((gapTime >= 0) ? gapTime : 0);
		this.traceContext.setStartTime(startTime);
		this.logTime = this.startTime;
	}
	
	/**
	 * Keeps the trace's start time, logTime and the context start time equal.
	 */
	public void setStartTime(long startTime){
		this.startTime = startTime;
		this.logTime = this.startTime;
		this.traceContext.setStartTime(startTime);
	}
	

	public void growOld() {
		this.newFlag = false;
	}
	
	@JsonIgnore
	public boolean isNew(){
		return newFlag;
	}

	@JsonIgnore
	public boolean isOld(){
		return !isNew();
	}
	
	@JsonIgnore
	public boolean isNull() {
		return false;
	}

	/**
	 * Makes this trace a child of the given context: it keeps its own span id, takes the context
	 * id as parent id and the sequence plus one (3 becomes 4), and stores the context's
	 * application fields as the parent application fields. A null context is ignored.
	 */
	public void convertToSubTrace(TraceContext context) {
		if (context!=null) {
			traceContext.setActive(context.isActive());
			this.setTraceId(context.getTraceId());
			
			this.setParentId(context.getId());
			this.setSampleFlag(context.getSampleFlag());
			
			this.setSerialNo(context.getSerialNo());
			this.setCenter(context.getCenter());
			this.setCluster(context.getCluster());
			this.setChannel(context.getChannel());
			this.setRegion(context.getRegion());
			this.setOpCode(context.getOpCode());
			this.setTransId(context.getTransId());
			this.setPageId(context.getPageId());
			this.setBizUnitId(context.getBizUnitId());
			this.setBizCode(context.getBizCode());
			this.setPApplicationName(context.getApplicationName());
			this.setPApplicationType(context.getApplicationType());
			this.setpAppId(context.getAppId());
			this.setSeq(context.getSeq()+1);
			this.growOld();
		}	
	}

	@Deprecated
	public void transToSubTrace(String contextString) {
		
	}
	
	//copies the context and identity fields; of the attribute maps only bizCode, bizId and dsName are kept
	public Trace copy() {
		Trace cloneTrace = new Trace();
		cloneTrace.setTraceContext(this.getTraceContext());
		cloneTrace.setApplicationName(this.getApplicationName());
		cloneTrace.setApplicationType(this.getApplicationType());
		cloneTrace.setParentId(this.getParentId());
		cloneTrace.setCallType(this.getCallType());
		cloneTrace.setSysCode(this.getSysCode());
		cloneTrace.growOld();
		
		if (extMap.get("bizCode")!=null&&!extMap.get("bizCode").equals("")) {
			cloneTrace.setBizCode((String)extMap.get("bizCode"));
		}
		if (extMap.get("bizId")!=null) {
			cloneTrace.setBizId((String)extMap.get("bizId"));
		}
		if (specAttrMap.get("dsName")!=null) {
			cloneTrace.setDsName((String)specAttrMap.get("dsName"));
		}
		return cloneTrace;
	}
	
	/**
	 * The copy carries this trace's span id, so the parent id is set to this id before a new span
	 * id replaces it; the sequence becomes this sequence plus one, e.g. 2 becomes 3.
	 */
	public Trace createSubTrace() {
		Trace subTrace = copy();
		subTrace.setParentId(this.getId());
		subTrace.setId(UUIDFactory.createUUID());
		subTrace.setSeq(getSeq()+1);
		return subTrace;
	}
	
	@JsonIgnore
	public BizUnit getBizUnit() {
		return bizUnit;
	}
	/**
	 * bizUnit must not be null, because its id is read before the field is assigned.
	 */
	public void setBizUnit(BizUnit bizUnit) {
		traceContext.setBizUnitId(bizUnit.getId());
		this.bizUnit = bizUnit;
	}

	
	@JsonInclude(Include.NON_EMPTY)
	public String getBizCode() {
		return traceContext.getBizCode();
	}
	
	@JsonInclude(Include.NON_NULL)
	public long getGapTimeCost() {
		return gapTimeCost;
	}

	public void setGapTimeCost(long gapTimeCost) {
		this.gapTimeCost = gapTimeCost;
	}

	@JsonInclude(Include.NON_NULL)
	public int getErr() {
		return err;
	}

	public void setErr(int err) {
		this.err = err;
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getpAppId() {
		return pAppId;
	}

	public void setpAppId(String pAppId) {
		this.pAppId = pAppId;
	}
	
	@JsonInclude(Include.NON_EMPTY)
	public String getPAppName() {
		return pAppName;
	}

	public void setPAppName(String pAppName) {
		this.pAppName = pAppName;
	}
		
	@JsonInclude(Include.NON_NULL)
	public long getSeq() {
		return traceContext.getSeq();
	}

	public void setSeq(long seq) {
		traceContext.setSeq(seq);
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getPApplicationName() {
		return pApplicationName;
	}

	public void setPApplicationName(String pApplicationName) {
		this.pApplicationName = pApplicationName;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getPApplicationType() {
		return pApplicationType;
	}

	public void setPApplicationType(String pApplicationType) {
		this.pApplicationType = pApplicationType;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getServerAddr() {
		return serverAddr;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	@JsonInclude(Include.NON_EMPTY)
	public String getBizSessionId() {
		return bizSessionId;
	}

	public void setBizSessionId(String bizSessionId) {
		this.bizSessionId = bizSessionId;
	}

	@Override
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
		traceContext.setApplicationName(applicationName);
	}

	@Override
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
		traceContext.setApplicationType(applicationType);
	}
}
