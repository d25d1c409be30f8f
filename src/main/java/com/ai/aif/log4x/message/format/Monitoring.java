/*
 * Self-monitoring message that counts the messages handled by one transporter: total, sent to
 * Kafka, written to file and discarded. The counters are AtomicLong, so increments from many
 * threads lose no counts. A reporter can read them through the JSON getters, or read and zero each
 * one atomically with the getAndReset methods. reset zeroes all four and restarts the window at
 * the current time, which also becomes logTime, so the serialized log time marks the window start.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.atomic.AtomicLong;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class Monitoring extends Message
{

	private String transporterType;

	/**
	 * All counters start at zero; the second constructor seeds them with the given values.
	 */
	private AtomicLong totalMsgNum = new AtomicLong(0);
	private AtomicLong kafkaMsgNum = new AtomicLong(0);
	private AtomicLong fileMsgNum = new AtomicLong(0);
	private AtomicLong discardMsgNum = new AtomicLong(0);

	/**
	 * Stays zero until setStartTime or reset runs, because neither constructor sets it.
	 */
	private long startTime;

	public Monitoring(String transporterType)
	{
		this.setMsgType("Monitor");
		this.transporterType = transporterType;
	}

	public Monitoring(String transporterType, long totalMsgNum, long kafkaMsgNum, long fileMsgNum,
			long discardMsgNum)
	{
		this(transporterType);
		this.totalMsgNum.set(totalMsgNum);
		this.kafkaMsgNum.set(kafkaMsgNum);
		this.fileMsgNum.set(fileMsgNum);
		this.discardMsgNum.set(discardMsgNum);
	}

	public void reset()
	{
		// The four sets are separate atomic steps, not one, so a concurrent increment may be kept
		// or cleared depending on timing.
		this.totalMsgNum.set(0);
		this.kafkaMsgNum.set(0);
		this.fileMsgNum.set(0);
		this.discardMsgNum.set(0);
		this.resetStartTime();

	}

	public String getTransporterType()
	{
		return this.transporterType;
	}

	@JsonProperty("total")
	public long getTotalMsgNum()
	{
		return this.totalMsgNum.longValue();
	}

	/**
	 * Hidden from JSON so that serializing the message doesn't zero the counter as a side effect.
	 */
	@JsonIgnore
	public long getAndResetTotalMsgNum()
	{
		return this.totalMsgNum.getAndSet(0);
	}

	public void incrementTotalMsgNum()
	{
		this.totalMsgNum.incrementAndGet();
	}

	@JsonProperty("toKafka")
	public long getKafkaMsgNum()
	{
		return this.kafkaMsgNum.longValue();
	}
	
	@JsonIgnore
	public long getAndResetKafkaMsgNum()
	{
		return this.kafkaMsgNum.getAndSet(0);
	}

	public void incrementKafkaMsgNum()
	{
		this.kafkaMsgNum.incrementAndGet();
	}

	@JsonProperty("toFile")
	public long getFileMsgNum()
	{
		return this.fileMsgNum.longValue();
	}
	
	@JsonIgnore
	public long getAndResetFileMsgNum()
	{
		return this.fileMsgNum.getAndSet(0);
	}

	public void incrementFileMsgNum()
	{
		this.fileMsgNum.incrementAndGet();
	}

	@JsonProperty("discard")
	public long getDiscardMsgNum()
	{
		return this.discardMsgNum.longValue();
	}
	
	@JsonIgnore
	public long getAndResetDiscardMsgNum()
	{
		return this.discardMsgNum.getAndSet(0);
	}

	public void incrementDiscardMsgNum()
	{
		this.discardMsgNum.incrementAndGet();
	}

	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Keeps logTime in step with startTime, because Message's getLogTime renders logTime into the
	 * JSON.
	 */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
		this.logTime = startTime;
	}

	public void resetStartTime()
	{
		this.startTime = SysDate.currentTime();
		this.logTime = SysDate.currentTime();
	}

	/**
	 * Read live from the configuration on every call, and written to JSON as localBufferSize.
	 */
	public int getLocalBufferSize()
	{
		return Log4xManager.config().getLocalBufferSize();
	}

	/**
	 * Being static, Jackson does not treat it as a property.
	 */
	public static boolean enabled()
	{
		return Log4xManager.config().isSelfMonitorEnabled();
	}

}
