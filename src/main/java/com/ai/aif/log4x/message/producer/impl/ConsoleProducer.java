/*
 * Producer that prints messages to standard output, kept as one shared instance registered under
 * the fixed name "ConsoleProducer". getConsoleProducer goes through the base registry, so only the
 * first call's charset takes effect and later calls return the stored instance.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.util.DataMask;

import java.nio.charset.Charset;

/* *
 * 
 * 功 能：控制台生产者，居于便利性考虑，给予单例。
 *
 */
public class ConsoleProducer extends AbstractProducer {
	private static final ProducerFactory FACTORY = new ConsoleProducerFactory();

	private final boolean autoFlush;

	public ConsoleProducer(final String name, final boolean autoFlush, final Charset charset) {
		super(name, charset);
		this.autoFlush = autoFlush;
	}

	public static ConsoleProducer getConsoleProducer(Charset charset) {
		return (ConsoleProducer) AbstractProducer.getProducer("ConsoleProducer", FACTORY,
				new ProducerData(true, charset));
	}

	@Override
	protected ProducerResult send(byte[] message) {
		// Decodes with the same charset getBytes encoded with, so the text round-trips unchanged.
		System.out.println(new String(message, charset));
		return ProducerResult.build(true, null);
	}

	@Override
	protected ProducerResult send(byte[] key, byte[] value) {
		// Console output has no partitions, so the key is ignored.
		return send(value);
	}

	@Override
	public ProducerResult produce(Message message) {
		DataMask.dataMasking(message);
		message.setSendTime(SysDate.currentTime());
		System.out.println(message.toString());
		return ProducerResult.build(true, null);
	}

	private static class ProducerData {
		private final boolean autoFlush;
		private final Charset charset;

		public ProducerData(final boolean autoFlush, final Charset charset) {
			this.autoFlush = autoFlush;
			this.charset = charset;
		}
	}

	private static class ConsoleProducerFactory implements ProducerFactory<ConsoleProducer, ProducerData> {
		@Override
		public ConsoleProducer createProducer(final String name, final ProducerData data) {
			return new ConsoleProducer(name, data.autoFlush, data.charset);
		}
	}
}
