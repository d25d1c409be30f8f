package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.Strings;

/**
 * content holds the text form and rawData the bytes; the two are set separately.
 */
public class RawMsg extends Log
{
	/** 原始数据 */
	private byte[] rawData;
	
	public RawMsg()
	{
		this.setMsgType("Raw");
	}

	/**
	 * The caller supplies msgType instead of the default "Raw".
	 */
	public RawMsg(String msgType, String rawString)
	{
		this.setMsgType(msgType);
		this.content = rawString;
	}

	public RawMsg(String rawString)
	{
		this();
		this.content = rawString;
	}

	public RawMsg(byte[] rawData)
	{
		this();
		this.rawData = rawData;
	}

	/**
	 * @return the rawString
	 */
	public String getRawString()
	{
		return super.getContent();
	}

	/**
	 * @param rawString
	 *            the rawString to set
	 */
	public void setRawString(String rawString)
	{
		this.content = rawString;
	}

	/**
	 * @return the rawData
	 */
	public byte[] getRawData()
	{
		return rawData;
	}

	/**
	 * @param rawData
	 *            the rawData to set
	 */
	public void setRawData(byte[] rawData)
	{
		this.rawData = rawData;
	}

	/**
	 * 转换为字节流
	 * 
	 * @return 字节流
	 */
	@Override
	public byte[] toBytes()
	{
		// The raw bytes are sent as they are, not as JSON; content is ignored here. Null or empty
		// data gives an empty array.
		return rawData != null && rawData.length > 0 ? rawData : new byte[0];
	}
	
	@Override
	public String toString()
	{
		// Never null: blank content gives "".
		return Strings.isBlank(content) ? "" : content;
	}
}
