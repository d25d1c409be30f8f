package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.Strings;

public class SqlMsg extends Log
{
	/** SQL数据 */
	private byte[] sqlData;
	
	public SqlMsg()
	{
		this.setMsgType("Sql");
	}

	/**
	 * Sets only the text. toBytes reads only sqlData, so a SqlMsg built this way yields zero
	 * bytes.
	 */
	public SqlMsg(String sqlString)
	{
		this();
		this.content = sqlString;
	}
	
	public SqlMsg(byte[] sqlData)
	{
		this();
		this.sqlData = sqlData;
	}

	/**
	 * @return the sqlString
	 */
	public String getSqlString()
	{
		return super.getContent();
	}

	/**
	 * @param sqlString
	 *            the sqlString to set
	 */
	public void setSqlString(String sqlString)
	{
		this.content = sqlString;
	}

	/**
	 * @return the SqlData
	 */
	public byte[] getSqlData()
	{
		return sqlData;
	}

	/**
	 * @param sqlData
	 *            the sqlData to set
	 */
	public void setSqlData(byte[] sqlData)
	{
		this.sqlData = sqlData;
	}

	/**
	 * 转换为字节流
	 * 
	 * @return 字节流
	 */
	@Override
	public byte[] toBytes()
	{
		// The SQL bytes are sent as they are; null or empty data gives an empty array.
		return sqlData != null && sqlData.length > 0 ? sqlData : new byte[0];
	}
	
	@Override
	public String toString()
	{
		// Never null: blank content gives "".
		return Strings.isBlank(content) ? "" : content;
	}
}
