/*
 * Null-object Trace used where no real trace exists. It carries type NullTrace, an empty id and
 * the no-sample flag, and reports isNull as true. Every setter shown here, addData and
 * convertToSubTrace silently drop their input. copy and createSubTrace return the same instance,
 * so one NullTrace can stand in for a whole chain of sub traces without new objects. Field and
 * getter auto-detection are off, so the JSON holds only explicitly annotated getters.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants.Sample;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public final class NullTrace extends Trace implements Serializable
{
	/**
	 * 无参数构造函数
	 */
	public NullTrace()
	{
		super.setMsgType("NullTrace");
		this.setId("");
		this.setSampleFlag(Sample.NO_SAMPLE);
		this.growOld();
	}

	/**
	 * 获取消息类型
	 * 
	 * @return the msgType
	 */
	@JsonProperty
	@Override
	public String getMsgType()
	{
		// Re-annotated with @JsonProperty because getter detection is off; without it, msgType
		// would vanish from the JSON.
		return super.getMsgType();
	}

	/**
	 * 是否为空
	 * 
	 * @return 是否为空
	 */
	@JsonIgnore
	@Override
	public boolean isNull()
	{
		return true;
	}

	/**
	 * No-op: request data set on a null trace is thrown away rather than stored.
	 */
	@Override
	public void setClientIp(String ip)
	{
		// BLANK
	}

	@Override
	public void setUrl(String url)
	{
		// BLANK
	}

	/**
	 * @param dsName
	 *            数据源名称
	 */
	@Override
	public void setDsName(String dsName)
	{
		// BLANK
	}

	/**
	 * 设置SQL语句
	 * 
	 * @param sql
	 *            SQL语句
	 */
	@Override
	public void setSql(String sql)
	{
		// BLANK
	}

	/**
	 * 设置SQL参数
	 * 
	 * @param sqlParam
	 *            SQL参数
	 */
	@Override
	public void setSqlParam(String... sqlParam)
	{
		// BLANK
	}

	@Override
	public void setProtocol(String protocol)
	{
		// BLANK
	}

	@Override
	public void setServerAddr(String serverAddr)
	{
		// BLANK
	}

	@Override
	public void setReqBody(String reqBody)
	{
		// BLANK
	}

	@Override
	public void setRespBody(String respBody)
	{
		// BLANK
	}

	@Override
	public void setRetCode(String retCode)
	{
		// BLANK
	}

	@Override
	public void setRetMsg(String retMsg)
	{
		// BLANK
	}

	@Override
	public void setReqBodySize(long size)
	{
		// BLANK
	}

	@Override
	public void setRespBodySize(long size)
	{
		// BLANK
	}

	@Override
	public void setOpCode(String opcode)
	{
		// BLANK
	}

	@Override
	public void setBizId(String bizId)
	{
		// BLANK
	}

	@Override
	public void setBizCode(String bizCode)
	{
		// BLANK
	}

	/**
	 * Does nothing, so the instance keeps its NullTrace type and state whatever context is passed.
	 */
	@Override
	public void convertToSubTrace(TraceContext tc)
	{
		// BLANK
	}

	/**
	 * 保存自定义数据
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	@Override
	public void addData(String key, Object value)
	{
		// BLANK
	}

	@Override
	public Trace copy()
	{
		// Returns this rather than a new object, so a "copy" is never independent of the original.
		return this;
	}

	/**
	 * 复制追踪的节点信息
	 * 
	 * @return 追踪信息
	 */
	@Override
	public Trace createSubTrace()
	{
		return this.copy();
	}

}
