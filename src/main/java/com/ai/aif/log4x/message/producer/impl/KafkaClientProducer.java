/*
 * Sends raw byte records to one Kafka topic through the Java Kafka client, which the constructor
 * builds once per producer. The constructor first prepares Kerberos login when configuration asks
 * for it. It then lays the caller's properties over built-in defaults, prepares a snappy temp
 * directory, derives client.id and timeout.ms, and creates the client. getKafkaProducer obtains
 * instances through AbstractProducer.getProducer and the nested factory, and puts back the
 * thread's context class loader that the constructor replaces. Both send methods hand records to
 * the client asynchronously, and the completion callback records the delivery outcome in
 * REACHABLE; releaseSub closes the client.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.security.SecurityUtils;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

public class KafkaClientProducer extends AbstractProducer {

    /**
     * Stateless factory passed to getProducer; it unpacks a ProducerData into the constructor
     * arguments.
     */
    private static final ProducerFactory FACTORY = new KafkaClientProducerFactory();

    /**
     * Used when the caller's properties have no timeout.ms; it is a string because it serves as
     * the default in Properties.getProperty.
     */
    public static final String DEFAULT_TIMEOUT_MILLIS = "30000";

    /**
     * Both send methods and releaseSub check for null and then do nothing, so a send with no
     * client returns success without sending.
     */
    private Producer<byte[], byte[]> producer = null;

    private final String topic;

    public KafkaClientProducer(String name, String topic, Properties properties, Charset charset) {
        super(name, charset);

        Configuration configuration = Log4xManager.config();
        // Security setup runs before any client property is built. Both paths are the security
        // directory joined to a file name with the platform separator. An IOException is rethrown
        // unchecked, which aborts construction before any client exists.
        if (configuration.useSecurityAuth()) {
            try {
                String krbPath = configuration.securityFileDir() + File.separator + configuration.krbConfFile();
                String userKeytabFilePath = configuration.securityFileDir() + File.separator + configuration.userKeytabFile();
                SecurityUtils.securityPrepare(krbPath, configuration.userPrincipal(), userKeytabFilePath);
            }
            catch (IOException e) {
                throw new RuntimeException("Kafka securityPrepare failed", e);
            }
        }

        this.topic = topic;

        // Defaults go in first and the caller's properties are copied over them, so any key the
        // caller supplies wins; for example compression.type=gzip replaces snappy and skips the
        // temp-directory step below.
        Properties config = new Properties();
        config.setProperty("key.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        config.setProperty("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        config.setProperty("compression.type", "snappy");
        // 32M
        config.setProperty("buffer.memory", "33554432");
        // batch.size is in bytes, and linger.ms lets the client wait up to 100 ms to fill a batch.
        // retries=0 means a failed request is reported once to the callback and not resent. acks=1
        // waits only for the partition leader.
        config.setProperty("batch.size", "8192");
        config.setProperty("linger.ms", "100");
        config.setProperty("retries", "0");
        config.setProperty("acks", "1");

        for (String key : properties.stringPropertyNames()) {
            config.setProperty(key, properties.getProperty(key));
        }
        // fixme 处理该过程发生异常的情况
        String compressionType = config.getProperty("compression.type");
        // 对snappy压缩需要设置 org.xerial.snappy.tempdir
        if ("snappy".equalsIgnoreCase(compressionType)) {
            // With no non-blank user.home the snappy temp directory is left unset; otherwise the
            // property is set whether or not mkdir succeeded.
            String userHome = System.getProperty("user.home");
            if (Strings.isNotBlank(userHome)) {
                File file = new File(userHome + "/libsnappy");
                if (!file.exists()) {
                    file.mkdir();
                }
                System.setProperty("org.xerial.snappy.tempdir", userHome + "/libsnappy");
            }
        }

        // A server name starting with DEFAULT gets no client.id. Otherwise, for a server app01 and
        // producer name trace, client.id becomes app01-trace and overrides any value the caller
        // passed.
        if (!RuntimeUtils.getCurrServerName().startsWith("DEFAULT")) {
            config.setProperty("client.id", RuntimeUtils.getCurrServerName() + "-" + name);
        }

        // timeout.ms is parsed to an int and written back, so the stored value is a plain integer
        // string; a non-numeric value makes parseInt throw and construction fail.
        int timeoutMillis = Integer.parseInt(config.getProperty("timeout.ms", DEFAULT_TIMEOUT_MILLIS));
        config.setProperty("timeout.ms", String.valueOf(timeoutMillis));

        // Let the Kafka client load its classes through this class's loader.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        producer = new org.apache.kafka.clients.producer.KafkaProducer<byte[], byte[]>(config);


        Logger.info("Kafka properties: {}", config);
    }

    /**
     * The constructor sets the context class loader while getProducer runs; the finally block
     * restores the caller's loader whether creation succeeds or throws.
     */
    public static KafkaClientProducer getKafkaProducer(String name, String topic, Properties config, Charset charset) {
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        try {
            return (KafkaClientProducer) getProducer(name, FACTORY, new ProducerData(topic, config, charset));
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }


    @Override
    public void releaseSub() {
        if (producer != null) {
            producer.close();
        }
    }

    @Override
    public ProducerResult send(final byte[] data) {
        // The result is returned as soon as the record is handed to the client. The callback runs
        // later on the client's thread and can then switch the result to false, so a caller that
        // reads it at once sees false only when send itself threw.
        final ProducerResult result = ProducerResult.build(true, null);
        if (producer != null) {
            try {
                producer.send(
                        new ProducerRecord<byte[], byte[]>(topic, data),
                        new Callback() {
                            // TODO: error handling? Fallback to file?
                            @Override
                            public void onCompletion(RecordMetadata recordMetadata, Exception e) {
                                // Every completion updates REACHABLE, so the flag follows the
                                // outcome of the most recently completed record.
                                if (e != null) {
                                    REACHABLE = false;
                                    result.setValue(false, e.getMessage());
                                }
                                else {
                                    REACHABLE = true;
                                }
                            }
                        }
                );

            }
            catch (Exception e) {
                result.setValue(false, e.getMessage());
            }
        }

        return result;
    }

    @Override
    public ProducerResult send(final byte[] key, final byte[] value) {
        // Same flow as the single-argument send; the key goes into the record so the client's
        // partitioner can use it.
        final ProducerResult result = ProducerResult.build(true, null);
        if (producer != null) {
            try {
                producer.send(
                        new ProducerRecord<byte[], byte[]>(topic, key, value),
                        new Callback() {
                            // TODO: error handling? Fallback to file?
                            @Override
                            public void onCompletion(RecordMetadata recordMetadata, Exception e) {
                                if (e != null) {
                                    REACHABLE = false;
                                    result.setValue(false, e.getMessage());
                                }
                                else {
                                    REACHABLE = true;
                                }
                            }
                        }
                );

            }
            catch (Exception e) {
                result.setValue(false, e.getMessage());
            }
        }

        return result;
    }


    /**
     * Carries the constructor arguments through getProducer to the factory.
     */
    private static class ProducerData {

        private final String topic;
        private final Charset charset;
        private final Properties properties;

        public ProducerData(String topic, Properties properties, Charset charset) {
            this.topic = topic;
            this.properties = properties;
            this.charset = charset;
        }
    }

    private static class KafkaClientProducerFactory implements ProducerFactory<KafkaClientProducer, ProducerData> {
        @Override
        public KafkaClientProducer createProducer(String name, ProducerData data) {
            return new KafkaClientProducer(name, data.topic, data.properties, data.charset);
        }
    }
}
