/*
 * Records nested call traces per thread, decides which ones are sampled and sends finished ones
 * through the inherited sendMessage, tagging them with a registered application and a configured
 * network area on the way. startTrace pushes a trace onto a thread-local stack and finishTrace
 * pops it, so calls must pair up in last-in, first-out order. A context received from an upstream
 * caller is parsed by resetTraceContext and kept per thread, so getTrace can continue that trace
 * when the stack is empty. A NullTrace stands in whenever tracing is disabled or nothing is open.
 * Static filters, the sampling counter, the IP-to-area map and the registration map are shared by
 * every thread and instance.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.client.TransportAPI;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.fasterxml.jackson.databind.JsonNode;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import com.ai.aif.log4x.util.IPAddressUtil;
import com.ai.aif.log4x.util.JsonHelper;
import com.ai.aif.log4x.util.ProbeType;
import com.ai.aif.log4x.util.Strings;
import com.ai.aif.log4x.util.TraceConstants.Sample;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TraceManager extends MessageManager {

	// Per-thread stack of open traces; the top is the current trace and the parent of any
	// sub-trace made by getTrace.
	private static volatile ThreadLocal<Stack<Trace>> traceStackThreadLocal = new ThreadLocal<>();
	// Per-thread context restored from an upstream caller, used when the stack is empty and
	// created empty on demand by innerTraceContext.
	private static volatile ThreadLocal<TraceContext> contextThreadLocal    = new ThreadLocal<>();
	// Per-thread NullTrace, created once and reused; its traceId is updated whenever a context is
	// reset.
	private static volatile ThreadLocal<NullTrace> nullTraceThreadLocal     = new ThreadLocal<>();
	// Per-thread SQL bind values keyed by parameter index; the TreeMap keeps indices in ascending
	// order for fillSqlParam.
	private static volatile ThreadLocal<TreeMap<Integer, List<String>>> sqlParamThreadLocal = new ThreadLocal<>();
	// Per-thread extension values, read once each because getExtParam removes the entry.
	private static volatile ThreadLocal<Map<String, String>> extMapThreadLocal = new ThreadLocal<>();

	// Counter shared by all threads for ratio sampling; it starts at 1 and is never reset.
	private static AtomicInteger m_count          = new AtomicInteger(1);
	/**
	 * 按业务代码的采样计数
	 */
	private static Map<String, AtomicInteger> bizCodeSampleCount = new HashMap<>();
	/**
	 * 按应用名称的采样计数
	 */
	private static Map<String, AtomicInteger>  applicationNameSampleCount = new HashMap<>();

	// Compiled filter expressions from the configuration; a trace matching any of them is never
	// sampled.
	private static List<Pattern> patterns         = new ArrayList<>();

	/**
	 * IP(或网段)到区域的映射
	 */
	private static transient Map ipConfigMap = new ConcurrentHashMap();

	/**
	 * 已注册的应用
	 */
	private static final Map<String, String> registeredAppMap = new ConcurrentHashMap<>();

	// Filters are rebuilt on every construction, and since the list is static this refreshes them
	// for all instances.
	public TraceManager() {
		resetFilters();
	}

	@Override
	public boolean isActive() {
		return Log4xManager.isTraceEnabled();
	}

	/**
	 * 将当前Trace压栈保存
	 *
	 * @param trace 当前Trace
	 */
	private void pushTrace(Trace trace) {
		// The stack is created lazily on the first push of each thread.
		if (traceStackThreadLocal.get() == null) {
			traceStackThreadLocal.set(new Stack<>());
		}
		traceStackThreadLocal.get().push(trace);
	}

	/**
	 * 将当前Trace出栈
	 *
	 * @return 刚出栈的Trace
	 */
	private Trace popTrace() {
		// A missing or empty stack both yield null, so callers need only a null check.
		if (traceStackThreadLocal.get() == null) {
			traceStackThreadLocal.set(new Stack<>());
			return null;
		}

		if (traceStackThreadLocal.get().isEmpty()) {
			return null;
		}

		return traceStackThreadLocal.get().pop();
	}

	/**
	 * 获取栈顶，但不出栈
	 *
	 * @return 栈顶的Trace
	 */
	private Trace peekTrace() {
		if (traceStackThreadLocal.get() == null) {
			traceStackThreadLocal.set(new Stack<>());
			return null;
		}

		if (traceStackThreadLocal.get().isEmpty()) {
			return null;
		}

		return traceStackThreadLocal.get().peek();
	}

	/**
	 * Trace开始
	 *
	 * @param trace 待put的Trace
	 */
	public void startTrace(Trace trace) {
		if (ignored(trace)) {
			return;
		}

		// Only a trace for which isPs() is true may fill the thread's service name, and only the
		// first non-blank one is kept; flushTrace later reuses it as the caller of traces for
		// which isDa() is true.
		if (trace.isPs() && Strings.isBlank(innerTraceContext().getServiceName())
				&& Strings.isNotBlank(trace.getServiceName())) {
			innerTraceContext().setServiceName(trace.getServiceName());
		}

		// Timing, traceId and the sample decision are settled before the push, because flushTrace
		// reads the start time and sample flag after popping.
		trace.tickTime();
		this.handleTraceId(trace);
		this.handleSampleFlag(trace);

		this.pushTrace(trace);
	}

	public void setContextServiceName(String serviceName) {
		TraceContext traceContext = contextThreadLocal.get();
		if (traceContext != null && Strings.isNotBlank(serviceName)) {
			traceContext.setServiceName(serviceName);
		}
	}

	public void setBizUnitId(String bizUnitId) {
		TraceContext traceContext = contextThreadLocal.get();
		if (traceContext != null && Strings.isNotBlank(bizUnitId)) {
			traceContext.setBizUnitId(bizUnitId);
		}
	}

	/**
	 * 结束当前Trace
	 *
	 * @param isSuccess 是否成功
	 */
	public void finishTrace(boolean isSuccess) {
		// Only the stack top is flushed, so the trace being finished must be the one most recently
		// started on this thread.
		if (!this.isActive()) {
			return;
		}
		Trace trace = peekTrace();
		if (trace != null) {
			this.flushTrace(isSuccess);
		}
	}

    /**
     * 结束自定义Trace
     *
     * @param customTrace 自定义Trace
     * @param <T> Trace的子类
     */
    public <T extends Trace> void finishTrace(T customTrace, boolean isSuccess) {
		// The argument is only checked for null; whatever trace is on top of the stack is
		// finished, not necessarily this one.
		if (customTrace == null) {
			return;
		}
		this.finishTrace(isSuccess);
	}

	/**
	 * 刷新当前Trace
	 *
	 * @param isSuccess 是否成功
	 */
	private void flushTrace(boolean isSuccess) {
		if (!this.isActive()) {
			return;
		}

		// Popping happens before the sample check, so an unsampled trace is still removed from the
		// stack and will not linger as a parent.
		Trace trace = popTrace();

		if (trace == null) {
			return;
		}
		if (trace.isDa() && Strings.isBlank(trace.getCaller())
				&& Strings.isNotBlank(innerTraceContext().getServiceName())) {
			trace.setCaller(innerTraceContext().getServiceName());
		}

		if (trace.getSampleFlag() == Sample.NEED_SAMPLE) {
			trace.setSuccess(isSuccess);
			// An err value of 2 set earlier is preserved; otherwise err becomes 0 on success and 1
			// on failure.
			if (trace.getErr() != 2) {
				if (isSuccess) {
					trace.setErr(0);
				} else {
					trace.setErr(1);
				}
			}
			// The elapsed time in the clock's units is narrowed to int, measured from the start
			// time recorded when the trace was started.
			trace.setElapsedTime((int) (SysDate.currentTime() - trace.getStartTime()));

			Logger.debug("Flush the trace: {}", trace);

			// The configured channel is only a default and never overwrites a channel already on
			// the trace.
			if (Strings.isBlank(trace.getChannel()) && Strings.isNotBlank(Log4xManager.config().getChannel())) {
				trace.setChannel(Log4xManager.config().getChannel());
			}
			sendTrace(trace);
		} else {
			Logger.debug("No need to flush the trace: {}", trace);
		}
	}

	/**
	 * 记录一个简单Trace
	 *
	 * @param trace 待记录的Trace
	 */
	public void logTrace(Trace trace) {
		// A single trace is never pushed and skips filters and sampling, so it is sent whenever
		// tracing is active and the trace is not a NullTrace.
		if (ignored(trace)) {
			return;
		}

		if (trace.sameType("NullTrace")) {
			return;
		}

		trace.tickTime();
		this.handleTraceId(trace);
		trace.setSuccess(true);

		sendTrace(trace);

		Logger.debug("Log a single trace: {}", trace);
	}

	/**
	 * 处理traceId
	 *
	 * @param trace 待处理的Trace
	 */
	private void handleTraceId(Trace trace) {
		if (trace != null && trace.isNew()) {
			Logger.trace("Handle traceId, do nothing.");
		}
	}

	/**
	 * 采样处理
	 *
	 * @param trace 待处理的Trace
	 */
	private void handleSampleFlag(Trace trace) {
		// A filter match overrides any sample flag already set, including one inherited from
		// upstream.
		if (this.matchFilter(trace)) {
			trace.setSampleFlag(Sample.NO_SAMPLE);
			Logger.trace("Set sample flag to false, cause matched filter list");
			return;
		}
		// Only a trace still at the initial flag is decided here, so a flag carried over from a
		// parent or context is kept.
		if (trace.getSampleFlag() == Sample.INIT_SAMPLE) {
			float sampleRatio = Log4xManager.config().getSampleRatio();

			if (sampleRatio >= 1) {
				trace.setSampleFlag(Sample.NEED_SAMPLE);
				Logger.trace("Set sample flag to true, cause sampleRatio >= 1");
				return;
			}

			if (sampleRatio > 0F) {
				// Every n-th counter value is sampled, where n is the reciprocal of the ratio
				// rounded up. For a ratio of 0.3, 1/0.3 is 3.33, n is 4, and with the counter
				// starting at 1 the first sampled trace is the fourth.
				if (m_count.getAndIncrement() % ((int) Math.ceil(1.0f / sampleRatio)) == 0) {
					Logger.trace("Set sample flag to true, cause hits sample");
					trace.setSampleFlag(Sample.NEED_SAMPLE);
				} else {
					Logger.trace("Set sample flag to false, cause not hits sample");
					trace.setSampleFlag(Sample.NO_SAMPLE);
				}
			} else {
				Logger.trace("Set sample flag to false, cause sampleRatio <= 0");
				trace.setSampleFlag(Sample.NO_SAMPLE);
			}
		} else {
			Logger.trace("Not Set sample flag, cause current sample flag is: {}", trace.getSampleFlag());
		}
	}

	/**
	 * 匹配过滤器
	 *
	 * @param trace 待处理的
     * @return 是否匹配
	 */
	private boolean matchFilter(Trace trace) {
		// For each pattern, in order, the service name is tried first, then the SQL, then the RPC
		// request body; the first hit ends the search.
		if (patterns.size() > 0) {
			for (Pattern p : patterns) {
				if (p.matcher(trace.getServiceName()).find()) {
					Logger.trace("Filter matched by serviceName: [{}]", trace.getServiceName());
					return true;
				}
				String sql = trace.getSql();
				// SQL is trimmed and lower-cased before matching, so patterns for SQL must be
				// written in lower case.
				if (Strings.isNotBlank(sql) && p.matcher(sql.trim().toLowerCase()).find()) {
					Logger.trace("Filter matched by SQL: [{}]", sql);
					return true;
				}
				Map<String, Object> rpcMap = trace.getRpcMap();
				if (rpcMap != null) {
					if (rpcMap.get("reqBody") != null) {
						String reqBody = (String) rpcMap.get("reqBody");
						// The request body is not matched as a regular expression but compared
						// case-insensitively with the pattern's source text.
						if (Strings.isNotBlank(reqBody) && Strings.equalsIgnoreCase(reqBody, p.pattern())) {
							Logger.trace("Filter string equal to rpc.reqBody: [{}]", reqBody);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 发送Trace
	 *
	 * @param trace 待发送的Trace
	 */
	private void sendTrace(Trace trace) {
		//注册服务或应用
		String applicationRegisterAddress = Log4xManager.config().getApplicationRegisterAddress();
		// Registration runs only when a register address is configured, and each application is
		// registered once per process, recorded by its key in registeredAppMap.
		if (Strings.isNotBlank(applicationRegisterAddress)) {
			try {
				if (Strings.isNotBlank(trace.getProbeType()) && trace.getProbeType().equals(ProbeType.AT_PS.getCode())) {
					// Every trace whose probe type is AT_PS shares the single key USER, registered
					// as a virtual application named User.
					if (!registeredAppMap.containsKey("USER")) {
						Map<String, String> applicationMap = new HashMap<>();
						applicationMap.put("applicationName", "User");
						applicationMap.put("applicationType", "USER");
						applicationMap.put("logicType", "virtual");
						TransportAPI transportAPI = TransporterFactory.dispatch("HttpRequest");
						transportAPI.applicationRegister(applicationRegisterAddress, applicationMap);
						registeredAppMap.put("USER", "USER");
					}
				} else if (Strings.isNotBlank(trace.getProbeType()) && trace.getProbeType().equals(ProbeType.AT_TERMINAL.getCode())) {
					// Terminal probes register one virtual application per server name with the
					// trace's server type.
					if (!registeredAppMap.containsKey(trace.getServerName())) {
						Map<String, String> applicationMap = new HashMap<>();
						applicationMap.put("applicationName", trace.getServerName());
						applicationMap.put("applicationType", trace.getServerType());
						applicationMap.put("logicType", "virtual");
						TransportAPI transportAPI = TransporterFactory.dispatch("HttpRequest");
						transportAPI.applicationRegister(applicationRegisterAddress, applicationMap);
						registeredAppMap.put(trace.getServerName(), "ServerName");
					}
				}


			} catch (Exception e) {
				// A registration failure is only logged, and the trace is still sent below.
				Logger.error("应用注册异常："+e.getMessage());
			}
		}

		if (Strings.isNotBlank(trace.getHostName())) {
			// The host name is expected as "ip:port"; only the part before the first ':' is used
			// as the IP.
			String[] hostIpAndPort = trace.getHostName().split(":");
			if (hostIpAndPort.length > 0) {
				String ip = hostIpAndPort[0];
				// While the system property is true, the IP-to-area list is re-read from the
				// response property on every send and merged into the map, adding new keys and
				// overwriting existing ones without removing old ones.
				boolean ipAreaConfigChanged = System.getProperty("ipAreaConfigChanged") == null ? false : Boolean.parseBoolean(System.getProperty("ipAreaConfigChanged"));
				if (ipAreaConfigChanged) {
					String response = System.getProperty("response");
					try {
						JsonNode root = JsonHelper.getMapper().readTree(response);
						// The ipAreaConfig array holds objects with ip and area fields; both are
						// trimmed before being stored.
						if (!root.get("ipAreaConfig").isNull()) {
							Iterator<JsonNode> it = root.get("ipAreaConfig").iterator();
							while (it.hasNext()) {
								JsonNode node = it.next();
								String key = node.get("ip").textValue().trim();
								String value = node.get("area").textValue().trim();
								ipConfigMap.put(key, value);
							}
						}
					} catch (Exception e) {
						Logger.error("ipAreaConfig of the response is not read: {}", e.getMessage());
					}
				}
				if (!ipConfigMap.isEmpty()) {
					Collection<String> collection = ipConfigMap.keySet();
					String area = "";
					for (String config : collection) {
						if (config.contains("/")) {
							if (IPAddressUtil.isInRange(ip, config)) {
								area = String.valueOf(ipConfigMap.get(config));
								break;
							}
						} else {
							if (Strings.equals(ip, config)) {
								area = String.valueOf(ipConfigMap.get(config));
								break;
							}
						}
					}
					trace.setArea(area);
				}
			}
		}

		// The trace is sent even when registration or area lookup failed.
		sendMessage(trace);
	}

	/**
	 * 获取Trace对象
	 * 若当前已有Trace，新建一个subTrace；
	 * 若当前无Trace，返回一个新的Trace
	 *
	 * @return 新的Trace
	 */
	public Trace getTrace() {
		// Callers always get a usable object; while tracing is off it is the thread's shared
		// NullTrace.
		if (!this.isActive()) {
			Logger.debug("Create a nullTrace, cause Tracing is disabled.");
			return getNullTrace();
		}

		Trace trace = peekTrace();
		if (trace != null) {
			// With an open trace on this thread, the new trace is its child and is not pushed
			// until startTrace is called.
			trace = trace.createSubTrace();
			Logger.debug("Create a subTrace from parent: {}", trace);
			return trace;
		}
		trace = getNewTrace();

		TraceContext traceContext = innerTraceContext();
		// With no open trace, a new root trace continues the upstream context only if a context
		// was successfully reset on this thread.
		if (traceContext.isActive()) {
			trace.convertToSubTrace(traceContext);
			Logger.debug("Create a subTrace from traceContext: {}", trace);
		} else {
			Logger.debug("Create a new trace: {}", trace);
		}
		return trace;
	}

	/**
	 * 根据指定类型获取Trace对象
	 * 若当前已有Trace，新建的Trace作为其subTrace；
	 * 若未启用Trace，返回null
	 *
	 * @param tClass tClass
	 * @param <T>    范型
	 * @return 新建的Trace
	 */
	public <T extends Trace> T getTrace(Class<T> tClass) {
		if (!this.isActive()) {
			return null;
		}

		T customTrace = null;

		try {
			// Requires a public no-argument constructor; an instantiation failure is logged at
			// info level and null is returned.
			customTrace = tClass.newInstance();
		} catch (InstantiationException e) {
			Logger.info(e);
		} catch (IllegalAccessException e) {
			Logger.info(e);
		}

		if (customTrace != null) {
			Trace trace = peekTrace();
			if (trace != null) {
				// The sub-trace is used only to copy its context, parent id, system code, biz
				// fields and biz unit into the custom trace, which is then marked with callType
				// Event.
				trace = trace.createSubTrace();

				customTrace.setTraceContext(trace.getTraceContext());
				customTrace.setParentId(trace.getParentId());
				customTrace.setCallType("Event");
				customTrace.setSysCode(trace.getSysCode());
				if (trace.getExtMap().get("bizCode") != null)
					customTrace.setBizCode((String) trace.getExtMap().get("bizCode"));
				if (trace.getExtMap().get("bizId") != null)
					customTrace.setBizId((String) trace.getExtMap().get("bizId"));
				if (trace.getBizUnitId() != null)
					customTrace.setBizUnitId(trace.getBizUnitId());
				// The custom trace is made old here, and the sub-trace itself is not kept.
				customTrace.growOld();
			} else {
				TraceContext traceContext = innerTraceContext();
				if (traceContext.isActive()) {
					customTrace.convertToSubTrace(traceContext);
				}
			}
		}
		return  customTrace;
	}

	public Trace getCurrentTrace() {
		if (!this.isActive()) {
			return getNullTrace();
		}

		Trace trace = peekTrace();
		if (trace == null) {
			// Returns the NullTrace instead of null, so callers can read fields without a null
			// check.
			trace = getNullTrace();
		}
		Logger.trace("Get current trace: {}", trace);

		return trace;
	}

	/**
	 * 获取当前TraceId，若当前无Trace，则获取TraceContext中的TraceId
	 *
	 * @return traceId
	 */
	public String getTraceId() {
		Trace trace = this.getCurrentTrace();
		String traceId = trace.getTraceId();
		// When no trace is open, the upstream context's traceId is used if it is non-empty,
		// otherwise the NullTrace's own traceId.
		if (trace.isNull()) {
			String cxtTraceId = innerTraceContext().getTraceId();
			if (Strings.isNotEmpty(cxtTraceId)) {
				traceId = cxtTraceId;
			}
		}

		return traceId;
	}

	// A missing key yields the empty string; a present non-text node yields Jackson's null
	// textValue.
	private String getJsonNodeValue(JsonNode jsonNode, String key) {
		if (jsonNode.get(key) != null)
			return jsonNode.get(key).textValue();
		else
			return "";
	}

	// A missing key yields 0, as does a non-numeric node through Jackson's intValue.
	private Integer getJsonNodeIntValue(JsonNode jsonNode, String key) {
		if (jsonNode.get(key) != null)
			return jsonNode.get(key).intValue();
		else
			return 0;
	}

	public void resetTraceContext(String contextString) {
		// Any open traces and the previous context are discarded before parsing, so this should be
		// called at the start of handling a request.
		this.clear();

		TraceContext traceContext = new TraceContext();
		String oldFieldSeparator = ".";
		String currentFieldSeparator = "#";
		//是json字符串,则按json格式解析TraceContext
		if (contextString != null && contextString.endsWith("$END")) {
			try {
				contextString = contextString.replace("$END", "");
				JsonNode jsonNode = JsonHelper.getMapper().readTree(contextString);
				traceContext.setTraceId(getJsonNodeValue(jsonNode, "traceId"));
				traceContext.setId(getJsonNodeValue(jsonNode, "id"));
				traceContext.setSampleFlag(getJsonNodeIntValue(jsonNode, "sampleFlag"));
				traceContext.setSerialNo(getJsonNodeValue(jsonNode, "serialNo"));
				traceContext.setServiceName(getJsonNodeValue(jsonNode, "serviceName"));
				traceContext.setCenter(getJsonNodeValue(jsonNode, "center"));
				traceContext.setCluster(getJsonNodeValue(jsonNode, "cluster"));
				traceContext.setChannel(getJsonNodeValue(jsonNode, "channel"));
				traceContext.setRegion(getJsonNodeValue(jsonNode, "region"));
				traceContext.setOpCode(getJsonNodeValue(jsonNode, "opCode"));
				traceContext.setTransId(getJsonNodeValue(jsonNode, "transId"));
				traceContext.setPageId(getJsonNodeValue(jsonNode, "pageId"));
				traceContext.setBizCode(getJsonNodeValue(jsonNode, "bizCode"));
				traceContext.setBizUnitId(getJsonNodeValue(jsonNode, "bizUnitId"));
				traceContext.setAppId(getJsonNodeValue(jsonNode, "appId"));
				traceContext.setApplicationName(getJsonNodeValue(jsonNode, "applicationName"));
				traceContext.setApplicationType(getJsonNodeValue(jsonNode, "applicationType"));
				// startTime is parsed only when the value is numeric, otherwise it is 0.
				traceContext.setStartTime(Strings.isNumeric(getJsonNodeValue(jsonNode, "startTime")) ? Long.parseLong(getJsonNodeValue(jsonNode, "startTime")) : 0l);
				traceContext.setActive(true);

				this.getNullTrace().setTraceId(traceContext.getTraceId());
			} catch (Exception e) {
				Logger.error(e.getMessage());
				Logger.error("parse json context error !");
			}

			contextThreadLocal.set(traceContext);
			return;
		}

		if (Strings.isNotBlank(contextString)) {
			// Fields separated by # are kept even when empty, so the field count selects the
			// layout: 14 or 12, then 9 or 8, and anything else falls back to the dot layout. A
			// string with eleven # separators gives 12 fields and fills traceId through pageId.
			String[] contextFields = Strings.splitPreserveAllTokens(contextString, currentFieldSeparator);

			Logger.info("Reset traceContext[{}]", contextString);

			if (contextFields.length == 14 || contextFields.length == 12) {
				traceContext.setTraceId(contextFields[0]);
				traceContext.setId(contextFields[1]);
				// A non-numeric sample flag becomes NO_SAMPLE rather than failing.
				traceContext.setSampleFlag(Strings.isNumeric(contextFields[2]) ? Integer.parseInt(contextFields[2]) : Sample.NO_SAMPLE);
				traceContext.setSerialNo(contextFields[3]);
				traceContext.setServiceName(contextFields[4]);
				traceContext.setCenter(contextFields[5]);
				traceContext.setCluster(contextFields[6]);
				traceContext.setChannel(contextFields[7]);
				traceContext.setRegion(contextFields[8]);
				traceContext.setOpCode(contextFields[9]);
				traceContext.setTransId(contextFields[10]);
				traceContext.setPageId(contextFields[11]);
				traceContext.setActive(true);
				if (contextFields.length == 14) {
					traceContext.setBizCode(contextFields[12]);
					traceContext.setBizUnitId(contextFields[13]);
				}

				// The NullTrace is given the new traceId so getTraceId works before any trace is
				// started.
				this.getNullTrace().setTraceId(traceContext.getTraceId());
			} else if (contextFields.length == 9 || contextFields.length == 8) {
				traceContext.setTraceId(contextFields[0]);
				traceContext.setId(contextFields[1]);
				traceContext.setSampleFlag(Strings.isNumeric(contextFields[2]) ? Integer.parseInt(contextFields[2]) : Sample.NO_SAMPLE);
				traceContext.setSerialNo(contextFields[3]);
				traceContext.setServiceName(contextFields[4]);
				traceContext.setCenter(contextFields[5]);
				traceContext.setChannel(contextFields[6]);
				traceContext.setRegion(contextFields[7]);
				if (contextFields.length == 9) {
					traceContext.setCluster(contextFields[8]);
				}
				traceContext.setActive(true);

				this.getNullTrace().setTraceId(traceContext.getTraceId());
			} else {
				String[] oldContextFields = Strings.splitPreserveAllTokens(contextString, oldFieldSeparator);

				// The '.' layout fills traceId, id and sampleFlag, plus serialNo when there are
				// exactly 4 fields.
				if (oldContextFields.length >= 3) {
					Logger.info("Reset traceContext[{}] by old version format[2.3]", contextString);

					traceContext.setTraceId(oldContextFields[0]);
					traceContext.setId(oldContextFields[1]);
					traceContext.setSampleFlag(Strings.isNumeric(oldContextFields[2]) ? Integer.parseInt(oldContextFields[2]) : Sample.NO_SAMPLE);
					if (oldContextFields.length == 4 && Strings.isNotBlank(oldContextFields[3])) {
						traceContext.setSerialNo(oldContextFields[3]);
					}
					traceContext.setActive(true);

					this.getNullTrace().setTraceId(traceContext.getTraceId());
				} else {
					// The context stays inactive, so getTrace will start a fresh root trace.
					Logger.warn("Reset traceContext[{}] failed, because the field size is not enough.", contextString);
				}
			}
		} else {
			Logger.info("Reset traceContext[{}] but failed because it's blank.", contextString);
		}

		// A context is always stored, even if blank or unparsed, so innerTraceContext finds it.
		contextThreadLocal.set(traceContext);
	}

	public void resetTraceContext(TraceContext traceContext) {
		this.clear();
		if (traceContext != null) {
			// The given object itself is stored and marked active; a null argument stores an empty
			// context instead.
			traceContext.setActive(true);
			contextThreadLocal.set(traceContext);
			this.getNullTrace().setTraceId(traceContext.getTraceId());
			Logger.info("Reset traceContext: {}", traceContext.toJsonString());
		} else {
			TraceContext tc = new TraceContext();
			contextThreadLocal.set(tc);
			Logger.info("Reset traceContext from new: {}", tc.toJsonString());
		}

	}

	// Creates and stores an empty context on first use so callers never see null.
	private TraceContext innerTraceContext() {
		TraceContext traceContext = contextThreadLocal.get();
		if (traceContext == null) {
			traceContext = new TraceContext();
			contextThreadLocal.set(traceContext);
		}
		return traceContext;
	}

	public TraceContext getTraceContext() {
		if (!this.isActive()) {
			// While tracing is off, the NullTrace's context is returned, keeping callers free of
			// null checks.
			TraceContext traceContext = this.getNullTrace().getTraceContext();
			Logger.trace("Get null traceContext: {}", traceContext);
			return traceContext;
		}

		Trace trace = peekTrace();

		if (trace != null) {
			TraceContext traceContext = trace.getTraceContext();
			Logger.trace("Get current traceContext: {}", traceContext);
			return traceContext;
		}

		TraceContext traceContext = innerTraceContext();
		Logger.trace("Get traceContext: {}", traceContext);

		return traceContext;
	}

	public String getTraceContextString() {
		return this.getTraceContext().toString();
	}

	private static Trace getNewTrace() {
		return new Trace();
	}

	private static NullTrace getNullTrace() {
		// The NullTrace is cached per thread; its traceId is seeded from the context only on first
		// creation and later updated by the reset methods.
		NullTrace nullTrace = nullTraceThreadLocal.get();
		if (nullTrace == null) {
			nullTrace = new NullTrace();
			if (contextThreadLocal.get() != null) {
				nullTrace.setTraceId(contextThreadLocal.get().getTraceId());
			}
			nullTraceThreadLocal.set(nullTrace);
		}
		return nullTrace;
	}

	// Only the context and the open traces are discarded; the stack object, the NullTrace, SQL
	// parameters and extension values are kept.
	public void clear() {
		if (contextThreadLocal.get() != null) {
			Logger.trace("Clear traceContext: {}", contextThreadLocal.get());
			contextThreadLocal.remove();
		}

		Stack<Trace> stack = traceStackThreadLocal.get();
		if (stack != null) {
			Logger.trace("Clear stackTrace, size: {}", stack.size());
			stack.clear();
		}

	}

	/**
	 * Re-reads what this client took from the configuration.
	 */
	public void resetConfig() {
		resetFilters();
	}

	public void resetFilters() {
		// The shared list is emptied and refilled, so every filter expression in the configuration
		// must compile or this throws part way through.
		patterns.clear();

		for (String filterExp : Log4xManager.config().getFilters()) {
			patterns.add(Pattern.compile(filterExp));
		}
	}

	public void addSqlParam(int index, String param) {
		if (Log4xManager.config().isSqlParamCollectEnabled()) {
			if (sqlParamThreadLocal.get() == null) {
				sqlParamThreadLocal.set(new TreeMap<Integer, List<String>>());
			}

			TreeMap<Integer, List<String>> sqlParamMap = sqlParamThreadLocal.get();

			List<String> params;

			// Repeated values for the same index are appended, so fillSqlParam can join them.
			if (sqlParamMap.containsKey(index)) {
				List<String> tmpList = sqlParamMap.get(index);
				params = tmpList != null ? tmpList : new ArrayList<String>();
			} else {
				params = new ArrayList<String>();
			}

			params.add(param);
			sqlParamMap.put(index, params);
		}
	}

	public void fillSqlParam(Trace trace) {
		if (ignored(trace)) {
			return;
		}

		if (Log4xManager.config().isSqlParamCollectEnabled()) {
			if (sqlParamThreadLocal.get() == null) {
				return;
			}

			TreeMap<Integer, List<String>> sqlParamMap = sqlParamThreadLocal.get();

			// The array has one slot per distinct index, not per highest index. After
			// addSqlParam(2, b), addSqlParam(1, a) and addSqlParam(1, c), the result is a|c then
			// b.
			String[] params = new String[sqlParamMap.size()];

			int index = 0;

			for (Map.Entry<Integer, List<String>> me : sqlParamMap.entrySet()) {
				List<String> paramList = me.getValue();
				if (paramList != null && paramList.size() > 0) {
					params[index++] = Strings.join(paramList.iterator(), '|');
				} else {
					params[index++] = "";
				}
			}

			trace.setSqlParam(params);
			// The collected values are dropped after filling, so each statement starts with an
			// empty set.
			this.clearSqlParam();
		}
	}

	public void clearSqlParam() {
		sqlParamThreadLocal.remove();
	}

	public void setExtParam(String key, String value) {
		if (extMapThreadLocal.get() == null) {
			extMapThreadLocal.set(new HashMap<String, String>());
		}

		Map<String, String> extMap = extMapThreadLocal.get();
		// The check runs before the put, so a map of 11 entries is emptied and holds only the new
		// value afterwards.
		if (extMap.size() > 10) {
			Logger.warn("ExtMap contains too much values[size: {}], clear them all.", extMap.size());
			extMap.clear();
		}
		extMap.put(key, value);
	}

	public String getExtParam(String key) {
		if (extMapThreadLocal.get() == null) {
			return null;
		}

		// Reading removes the value, so a second call for the same key returns null.
		return extMapThreadLocal.get().remove(key);
	}

	// True when tracing is disabled or no trace was given, so public entry points can return
	// early.
	private boolean ignored(Trace trace) {
		return !this.isActive() || trace == null;
	}
}
