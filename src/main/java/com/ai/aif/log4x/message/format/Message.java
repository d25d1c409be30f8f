/*
 * Base for log4x message payloads, which Jackson turns into JSON or bytes through their getters,
 * since field auto-detection is off. The constructor stamps each instance with where it came from:
 * cluster, host name and host map, app and application names, docker id, process id, boot time and
 * system code. Each value is read from Strings.getPropertyOrEnv, the log4x environment property
 * source or RuntimeUtils, in a fixed order of preference. Subclasses then set msgType and the
 * timing fields. sendTime and logTime are epoch milliseconds, rendered as text by the shared date
 * format.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ai.aif.log4x.util.JsonHelper;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Field detection is switched off, so only public or annotated getters become JSON keys; a setter
 * without a getter adds nothing to the output.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class Message implements Serializable
{

	private static final long serialVersionUID = 1L;

	private static final String HOST_NAME_FORMAT = "%s:%s";

	private String msgType;

	private String sysCode;

	private String clusterName;

	private String hostName;

	private String appName;

	private int procId;

	private long bootTime;

	/**
	 * Formats sendTime and logTime as yyyy-MM-dd HH:mm:ss.SSS in the JVM default time zone; an
	 * unset value of 0 renders as the epoch instant.
	 */
	protected final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private long sendTime;
	protected long logTime;

	protected String applicationName = "";
	protected String applicationType = "";

	/**
	 * Taken from the configuration once per instance at construction, and left out of the JSON
	 * when empty.
	 */
	protected Map<String, String> constLabels = Log4xManager.config().envConstLabels();

	/**
	 * The constructor fills it with name, ip and port keys; it is serialized under the key host
	 * and left out when empty.
	 */
	private Map<String, String> hostMap = new HashMap<String, String>();

	private String dockerId;

	protected Message()
	{

		// Stays null when the property source has no clusterName, which keeps the key out of the
		// JSON through NON_EMPTY.
		final String confClusterName = Log4xManager.config().getValueFromEnvPropertySource("clusterName");
		if (confClusterName != null)
		{
			this.clusterName = confClusterName;
		}

		// 优先使用环境配置中的主机IP和端口，否则取本机信息
		final String machineHostName = RuntimeUtils.getHostName();
		final String dockerHostIp = Log4xManager.config().getValueFromEnvPropertySource("hostIp");
		String dockerPort = Log4xManager.config().getValueFromEnvPropertySource("appPort");
		// appPort wins over webPort; webPort is read only when appPort is blank.
		if(Strings.isBlank(dockerPort)) {
			dockerPort = Log4xManager.config().getValueFromEnvPropertySource("webPort");
		}
		// A configured hostIp switches to container mode, where the host name becomes ip:port. For
		// example, hostIp A with appPort 8080 gives A:8080, and the host name is the bare IP when
		// no port is set.
		if (Strings.isNotBlank(dockerHostIp))
		{
			this.hostName = Strings.isNotBlank(dockerPort) ? String.format(HOST_NAME_FORMAT, dockerHostIp, dockerPort)
					: dockerHostIp;
			this.addHostData("name", machineHostName);
			this.addHostData("ip", dockerHostIp);
			this.addHostData("port", dockerPort);
		}
		else
		{
			// Without a hostIp, the local IP and port from RuntimeUtils are used under the same
			// ip:port rule.
			final String localHostIp = RuntimeUtils.getHostIp();
			final String localPort = RuntimeUtils.getPORT();
			this.hostName = Strings.isNotBlank(localPort) ? String.format(HOST_NAME_FORMAT, localHostIp, localPort)
					: localHostIp;
			this.addHostData("name", machineHostName);
			this.addHostData("ip", localHostIp);
			this.addHostData("port", localPort);
		}

		// appName falls back from Strings.getPropertyOrEnv, to the property source, to the current
		// server name; a blank value at any step moves on to the next.
		this.appName = Strings.getPropertyOrEnv("appName");
		if (Strings.isBlank(this.appName))
		{
			this.appName = Log4xManager.config().getValueFromEnvPropertySource("appName");
		}
		if (Strings.isBlank(this.appName))
		{
			this.appName = RuntimeUtils.getCurrServerName();
		}

		this.applicationName = Strings.getPropertyOrEnv("log4x.applicationName");
		if (Strings.isBlank(this.applicationName))
		{
			this.applicationName = Log4xManager.config().getApplicationName();
		}
		// applicationType has no fallback, so it may stay blank or null and then be dropped from
		// the JSON by NON_EMPTY.
		this.applicationType = Strings.getPropertyOrEnv("log4x.applicationType");

		this.dockerId = Strings.getPropertyOrEnv("dockerId");
		if (Strings.isBlank(this.dockerId))
		{
			final String confDockerId = Log4xManager.config().getValueFromEnvPropertySource("dockerId");
			// The configured dockerId is used only in container mode (hostIp set), and only its
			// tail after the last '-'. For example, app-7f9c-x2k4 gives x2k4, while a value with
			// no '-' is kept whole because lastIndexOf returns -1.
			if ((Strings.isNotBlank(confDockerId)) && (Strings.isNotBlank(dockerHostIp)))
			{
				// 取最后一个"-"之后的部分
				this.dockerId = confDockerId.substring(confDockerId.lastIndexOf("-") + 1);
			}
		}

		this.procId = RuntimeUtils.getPid();

		this.bootTime = RuntimeUtils.getBootTime();

		// Subclass constructors run after this one and overwrite this default type.
		this.msgType = "Message";

		this.sysCode = Log4xManager.config().getSysCode();

	}

	public String getMsgType()
	{
		return this.msgType;
	}

	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getClusterName()
	{
		return this.clusterName;
	}

	public void setClusterName(String clusterName)
	{
		this.clusterName = clusterName;
	}

	public String getHostName()
	{
		return this.hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getAppName()
	{
		return this.appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public int getProcId()
	{
		return this.procId;
	}

	public void setProcId(int procId)
	{
		this.procId = procId;
	}

	/**
	 * @return the bootTime
	 */
	@JsonIgnore
	public long getBootTime()
	{
		return bootTime;
	}

	/**
	 * @param bootTime
	 *            the bootTime to set
	 */
	public void setBootTime(long bootTime)
	{
		this.bootTime = bootTime;
	}

	public String getSysCode()
	{
		return this.sysCode;
	}

	public void setSysCode(String sysCode)
	{
		this.sysCode = sysCode;
	}

	/**
	 * Returns formatted text rather than the long, so the JSON carries a readable time;
	 * getTimestamp exposes the raw value to code.
	 */
	public String getSendTime()
	{
		return dateFormat.format(new Date(sendTime));
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, String> getConstLabels()
	{
		return constLabels;
	}

	/**
	 * Hidden from JSON here; Metric overrides it so that its own timestamp is serialized as time.
	 */
	@JsonIgnore
	public long getTimestamp()
	{
		return sendTime;
	}

	public String getLogTime()
	{
		return dateFormat.format(new Date(logTime));
	}

	public boolean sameType(String msgType)
	{
		// Null-safe: two null types match, and a null type never matches a non-null one.
		return getMsgType() == null ? msgType == null : this.getMsgType().equals(msgType);
	}

	/**
	 * @return the dockerId
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getDockerId()
	{
		return dockerId;
	}

	/**
	 * @param dockerId
	 *            the dockerId to set
	 */
	public void setDockerId(String dockerId)
	{
		this.dockerId = dockerId;
	}

	/**
	 * @return the applicationName
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getApplicationName()
	{
		return applicationName;
	}

	/**
	 * @param applicationName
	 *            the applicationName to set
	 */
	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	/**
	 * @return the applicationType
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getApplicationType()
	{
		return applicationType;
	}

	/**
	 * @param applicationType
	 *            the applicationType to set
	 */
	public void setApplicationType(String applicationType)
	{
		this.applicationType = applicationType;
	}

	/**
	 * @return the hostMap
	 */
	@JsonProperty("host")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public Map<String, String> getHostMap()
	{
		return hostMap;
	}

	/**
	 * Blank keys are skipped; values pass through cutParamLength before they are stored.
	 */
	public void addHostData(String key, String data)
	{
		if (Strings.isNotBlank(key))
		{
			this.hostMap.put(key, this.cutParamLength(data));
		}
	}

	/**
	 * 超过最大长度时截断，并以"..."结尾
	 */
	protected String cutParamLength(String param)
	{
		// Worked case: with a max length of 10, a 15-character value keeps its first 7 characters
		// plus "...", exactly 10 in all. Values at or under the limit, blank values and null are
		// returned unchanged.
		if (Strings.isNotBlank(param))
		{
			if (Log4xManager.config().getParamMaxLength() < param.length())
			{
				return param.substring(0, Log4xManager.config().getParamMaxLength() - 3) + "...";
			}
		}
		return param;
	}

	protected String toJsonString()
	{
		return JsonHelper.writeValueAsString(this);
	}

	/**
	 * Serializes the same getter-based view as toJsonString, but as bytes, through JsonHelper.
	 */
	public byte[] toBytes()
	{
		return JsonHelper.writeValueAsBytes(this);
	}

	@Override
	public String toString()
	{
		return toJsonString();
	}

}
