/*
 * Base class for message producers that share one registry of named instances. getProducer looks a
 * name up in a static map under a shared lock, and asks a ProducerFactory to build an instance
 * only when none is registered, so each name maps to one producer until release removes it.
 * produce(Message) masks the message, stamps its send time, turns it into text and hands the bytes
 * to the subclass's send, with or without a trace-id key. release unregisters a producer and then
 * calls releaseSub so subclasses close their own resources; resetProducer does this for every
 * registered producer.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.DataMask;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractProducer implements IProducer {
	/** key: 生产者名称，如"ConsoleProducer","FileProducer" */
	private static final Map<String, AbstractProducer> MAP = new HashMap<String, AbstractProducer>();
	/** 通用键锁 */
	protected static final Lock LOCK = new ReentrantLock();
	/**
	 * Starts true and is what isReachable reports.
	 */
	protected volatile Boolean REACHABLE = true;
	/** key: 如"ConsoleProducer","FileProducer" */
	private final String name;
	/**
	 * Name of the resolved charset, used by getBytes for the encoding lookup by name.
	 */
	protected final String charsetName;
	protected transient Charset charset;
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	protected AbstractProducer(String name, Charset charset) {
		this.name = name;
		// A null charset falls back to UTF-8, so charset and charsetName are never null after
		// construction.
		if (charset == null) {
			this.charset = Charsets.UTF_8;
		} else {
			this.charset = charset;
		}
		this.charsetName = this.charset.name();

		Logger.debug("Starting {} {}", getClass().getSimpleName(), name);
	}

	/**
	 * 获取指定key和实现类型的AbstractProducer实例，可做到同key同类型生产者单例，已存在时不再创建
	 * 
	 * @param name key
	 * @param factory 工厂实现类
	 * @param data 创建生产者所需配置数据
	 * @return AbstractProducer
	 */
	@SuppressWarnings("all")
	protected static <P extends AbstractProducer, D> P getProducer(String name, ProducerFactory<P, D> factory,
			D data) {
		// The lookup and the insert happen under one lock, so two threads asking for the same name
		// cannot both create a producer.
		LOCK.lock();
		try {
			P producer = (P) MAP.get(name);
			if (producer == null) {
				producer = factory.createProducer(name, data);
				// A factory may return null, as FileProducer's does when the file cannot be
				// opened; that becomes an IllegalStateException and nothing is stored.
				if (producer == null) {
					throw new IllegalStateException("ProducerFactory [" + factory + "] unable to create producer for ["
							+ name + "] with data [" + data + "]");
				}
				MAP.put(name, producer);
			}
			return producer;
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * 指定型生产者是否已存在
	 * 
	 * @param name key
	 * @return 是否存在
	 */
	public static boolean hasProducer(final String name) {
		LOCK.lock();
		try {
			return MAP.containsKey(name);
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * 重置所有生产者
	 */
	public static void resetProducer() {
		// release() removes entries from MAP, so iterate over a copy
		for (Map.Entry<String, AbstractProducer> entry : new HashMap<String, AbstractProducer>(MAP).entrySet()) {
			// Each release takes LOCK and removes its own entry, which is why the loop walks a
			// snapshot.
			entry.getValue().release();
		}
	}

	protected abstract ProducerResult send(byte[] message);

	protected abstract ProducerResult send(byte[] key, byte[] value);

	@Override
	public ProducerResult produce(Message message) {
		DataMask.dataMasking(message);
		// Masking and stamping come before toString so the sent text carries the masked data and
		// the send time.
		message.setSendTime(SysDate.currentTime());
		String data = message.toString();
		if (message instanceof Trace) { // trace
			// With key partitioning on, the trace id is sent as a UTF-8 key so all messages of one
			// trace share a key; otherwise the trace is sent without a key.
			if (Log4xManager.config().isPartitioningByKey()) { // trace指定分区模式时
				String recKey = ((Trace) message).getTraceId();
				Logger.debug("Sending the trace [by key]: {}", data);
				return send(recKey.getBytes(Charsets.UTF_8), getBytes(data));
			}
			Logger.debug("Sending the trace: {}", data);
			return send(getBytes(data));
		} else if (message.sameType("jsonlog")) { // 轻量log（jsonlog）
			// Drops the last character and splices in a sendTime field, e.g. {"a":1} becomes
			// {"a":1,"sendTime":"T"}; this relies on the text ending in a closing brace.
			data = data.substring(0, data.length() - 1) + ",\"sendTime\":\"" + message.getSendTime() + "\"}";
			Logger.trace("Sending the log: {}", data);
			return send(getBytes(data));
		} else { // 其他未知message类别
			Logger.trace("Sending the message: {}", data);
			return send(getBytes(data));
		}
	}

	@Override
	public ProducerResult produce(String message) {
		return send(getBytes(message));
	}

	/**
	 * 释放子类资源（各子类可能需要释放各自一些需要单独关闭的对象）
	 */
	protected void releaseSub() {
	} // end releaseSub()

	/**
	 * 已存在生产者总数
	 * 
	 * @return 已存在生产者总数
	 */
	public int getCount() {
		// Counts every registered producer of any type, since the map is shared.
		return MAP.size();
	}

	/**
	 * 释放生产者
	 */
	public void release() {
		LOCK.lock();
		try {
			// The entry is removed before releaseSub runs, so a later getProducer with this name
			// builds a fresh instance.
			MAP.remove(name);
			Logger.debug("Shutting down {} {}", getClass().getSimpleName(), getName());
			releaseSub();
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * 获取指定生产者名称
	 * 
	 * @return 生产者名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the message as bytes suitable for sending.
	 * 
	 * @param message The message to convert into a byte buffer; must not be null
	 * @return The message as bytes
	 */
	protected byte[] getBytes(final String message) {
		try {
			// Encodes by charset name, and falls back to the Charset overload if that name lookup
			// throws.
			return message.getBytes(charsetName);
		} catch (final UnsupportedEncodingException ex) {
			return message.getBytes(charset); // intentional fall back
		}
	}

	public Boolean isReachable() {
		return REACHABLE;
	}
}
