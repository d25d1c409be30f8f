/*
 * Sends byte records to one Kafka topic through the older Scala-based producer API, which the
 * constructor sets up for asynchronous, snappy-compressed batching. Caller properties override the
 * built-in defaults. A snappy temp directory is prepared when snappy is still the codec, and
 * request.timeout.ms is normalized before the client is built. The sends have no callback, so only
 * an exception thrown by send marks a result as failed, and REACHABLE is never changed here.
 */
package com.ai.aif.log4x.message.producer.impl;

import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

public class KafkaProducer extends AbstractProducer {
    private static final ProducerFactory FACTORY = new KafkaProducerFactory();

    public static final String DEFAULT_TIMEOUT_MILLIS = "30000";

    private Producer<byte[], byte[]> producer = null;

    private final String topic;


    public KafkaProducer(String name, String topic, Properties properties, Charset charset) {
        super(name, charset);

        this.topic = topic;

        Properties config = new Properties();
        // DefaultEncoder passes byte arrays through unchanged. With producer.type=async, send only
        // enqueues the message, and a background thread sends batches of up to 200 messages while
        // holding at most 5000 in the queue.
        config.setProperty("serializer.class", "kafka.serializer.DefaultEncoder");
        config.setProperty("producer.type", "async");
        config.setProperty("compression.codec", "snappy");
        config.setProperty("send.buffer.bytes", "204800");// 200KB
        config.setProperty("queue.buffering.max.ms", "100");// 100ms
        config.setProperty("queue.buffering.max.messages", "5000");
        config.setProperty("batch.num.messages", "200");
        // Failed requests are not resent, and only the partition leader has to acknowledge.
        config.setProperty("message.send.max.retries", "0");
        config.setProperty("request.required.acks", "1");

        // Keys from the caller replace the defaults above; for example compression.codec=gzip
        // skips the snappy setup.
        for (String key : properties.stringPropertyNames()) {
            config.setProperty(key, properties.getProperty(key));
        }
        // fixme 处理该过程发生异常的情况
        String compressionType = config.getProperty("compression.codec");

        // 对snappy压缩需要设置 org.xerial.snappy.tempdir
        if ("snappy".equalsIgnoreCase(compressionType)) {
            // The temp directory is set only when user.home is non-blank, and the property is set
            // whether or not mkdir succeeded.
            String userHome = System.getProperty("user.home");
            if (Strings.isNotBlank(userHome)) {
                File file = new File(userHome + "/libsnappy");
                if (!file.exists()) {
                    file.mkdir();
                }
                System.setProperty("org.xerial.snappy.tempdir", userHome + "/libsnappy");
            }
        }

        // A non-numeric request.timeout.ms makes parseInt throw and construction fail; a valid
        // value is stored back as a plain integer string.
        int timeoutMillis = Integer.parseInt(config.getProperty("request.timeout.ms", DEFAULT_TIMEOUT_MILLIS));
        config.setProperty("request.timeout.ms", String.valueOf(timeoutMillis));

        producer = new Producer<byte[], byte[]>(new ProducerConfig(config));
        Logger.info("Kafka properties: {}", config);
    }

    /**
     * Instances come from getProducer with this class's factory; no context class loader is
     * swapped on this path.
     */
    public static KafkaProducer getKafkaProducer(String name, String topic, Properties config, Charset charset) {
        return (KafkaProducer) getProducer(name, FACTORY, new ProducerData(topic, config, charset));
    }


    @Override
    public void releaseSub() {
        if (producer != null) {
            producer.close();
        }
    }

    @Override
    public ProducerResult send(byte[] data) {
        // In async mode the message is only queued, so a true result means it was accepted, not
        // delivered. A null client also gives true without sending anything.
        ProducerResult result = ProducerResult.build(true, null);
        if (producer != null) {
            try {
                producer.send(new KeyedMessage<byte[], byte[]>(topic, data));
            }
            catch (Exception e) {
                result.setValue(false, e.getMessage());
            }
        }

        return result;
    }


    @Override
    public ProducerResult send(byte[] key, byte[] value) {
        ProducerResult result = ProducerResult.build(true, null);
        if (producer != null) {
            try {
                producer.send(new KeyedMessage<byte[], byte[]>(topic, key, value));
            }
            catch (Exception e) {
                result.setValue(false, e.getMessage());
            }
        }

        return result;
    }


    private static class ProducerData {

        private final String topic;
        private final Properties properties;
        private final Charset charset;

        public ProducerData(String topic, Properties properties, Charset charset) {
            this.topic = topic;
            this.properties = properties;
            this.charset = charset;
        }
    }

    private static class KafkaProducerFactory implements ProducerFactory<KafkaProducer, ProducerData> {
        @Override
        public KafkaProducer createProducer(String name, ProducerData data) {
            return new KafkaProducer(name, data.topic, data.properties, data.charset);
        }
    }
}
