/*
 * Heartbeat metric message that snapshots JVM state: garbage collection, heap memory and, when the
 * configuration enables them, thread and data source pool figures. The private constructor forces
 * creation through heartbeat(), which stamps the current time and gathers each section. JSON keys
 * are short names (ver, time, gc, heap, thread, ds). The map-valued sections are exposed only as
 * lists of their values.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ai.aif.log4x.message.format.jvm.DataSourcePool;
import com.ai.aif.log4x.message.format.jvm.DataSourcePoolDTO;
import com.ai.aif.log4x.message.format.jvm.GarbageCollector;
import com.ai.aif.log4x.message.format.jvm.HeapMemory;
import com.ai.aif.log4x.message.format.jvm.Threading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class Metric extends Message
{
	private static final long serialVersionUID = 1L;

	private long timestamp;

	private String version = "3.0";

	private GarbageCollector garbageCollector;

	private HeapMemory heapMemory;

	private Map<String, Threading> threadingMap;

	private Map<String, DataSourcePoolDTO> poolMap;

	private Metric()
	{
		// Runs after Message's constructor, replacing its default type with Metric.
		super.setMsgType("Metric");
	}

	public static Metric heartbeat()
	{
		Metric metric = new Metric();

		metric.timestamp = SysDate.currentTime();

		metric.garbageCollector = GarbageCollector.getGarbageCollector();

		metric.heapMemory = HeapMemory.getMemoryInfo();

		// A disabled section leaves its map null; the list getters below then return empty lists
		// rather than null.
		if (Log4xManager.config().isThreadGatheringEnabled())
		{
			metric.threadingMap = Threading.getThreading().getThreadingMap();
		}

		if (Log4xManager.config().isDataSourceGatheringEnabled())
		{
			metric.poolMap = DataSourcePool.getDataSourcePool().getPoolMap();
		}

		return metric;
	}

	@JsonProperty("ver")
	public String getVersion()
	{
		return this.version;
	}

	@Override
	@JsonIgnore(false)
	@JsonProperty("time")
	public long getTimestamp()
	{
		return this.timestamp;
	}

	@JsonProperty("gc")
	public GarbageCollector getGarbageCollector()
	{
		return this.garbageCollector;
	}

	@JsonProperty("heap")
	public HeapMemory getHeapMemory()
	{
		return this.heapMemory;
	}

	@JsonIgnore
	public Map<String, Threading> getThreadingMap()
	{
		return this.threadingMap;
	}

	@JsonProperty("thread")
	public List<Threading> getThreading()
	{
		// Builds a fresh list on every call, so callers can change it without touching the map.
		return this.threadingMap != null ? new ArrayList<Threading>(this.threadingMap.values())
				: new ArrayList<Threading>(0);
	}

	@JsonIgnore
	public Map<String, DataSourcePoolDTO> getPoolMap()
	{
		return this.poolMap;
	}

	@JsonProperty("ds")
	public List<DataSourcePoolDTO> getDataSourcePool()
	{
		return this.poolMap != null ? new ArrayList<DataSourcePoolDTO>(this.poolMap.values())
				: new ArrayList<DataSourcePoolDTO>(0);
	}

}
