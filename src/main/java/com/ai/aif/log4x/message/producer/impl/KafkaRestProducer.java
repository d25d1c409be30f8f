/*
 * Posts log messages over HTTP to a Kafka REST proxy, one POST to server/topics/<topic> per call,
 * with the topic derived from the message type. When the configured batch size is above 1, produce
 * queues each message in a BatchProcessor; otherwise it sends the message at once. The batch
 * consumer calls produceBatch, and on final failure it writes the batch to failure files when the
 * failure policy is file or file-resend. Request bodies use the REST proxy's records JSON and
 * carry each value either as Base64 binary or as embedded JSON, depending on isBase64. Status 200
 * sets REACHABLE true and any other status sets it false.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.client.batch.BatchConsumer;
import com.ai.aif.log4x.client.batch.BatchProcessor;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.config.TypeMapper;
import org.apache.commons.codec.binary.Base64;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.message.producer.impl.rolling.RollingFileProducer;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.DataMask;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.JsonHelper;
import com.ai.aif.log4x.util.Strings;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class KafkaRestProducer extends AbstractProducer {
	private static final ProducerFactory FACTORY = new KafkaRestProducerFactory();

	private final String topic;
	private final String server;
	private final String username;
	private final String password;
	private final String msgType;
    private final String failurePolicy;
    /**
     * Created only when the configured batch size exceeds 1 at construction; otherwise it stays
     * null and produce sends directly.
     */
    private BatchProcessor batchProcessor;
	/**
	 * Chooses both the record encoding in getMsgStr(List) and the Content-Type of the list-based
	 * request.
	 */
	private boolean isBase64;



	protected KafkaRestProducer(final String name, final String msgType, final String server, final String username, final String password, final String failurePolicy, final Charset charset) {
		super(name, charset);
		this.server = server;
		this.msgType = msgType;
		this.topic = TypeMapper.getTopic(msgType);

		this.username = username;
		this.password = password;
        this.failurePolicy = failurePolicy;

        // Base64 is forced by the config flag, by the jsonlog type, or by any charset other than
        // UTF-8. For example, a GBK producer always sends binary records, while a UTF-8 producer
        // of another type without the flag sends JSON values.
        this.isBase64 = Log4xManager.config().isKafkaRestBase64() || "jsonlog".equals(this.msgType) || !"UTF-8".equals(charset.name());
        if (Log4xManager.config().getKafkaRestBatchSize() > 1) {
            this.batchProcessor = new BatchProcessor(msgType, Log4xManager.config().getKafkaRestFlushIntervalMs(), Log4xManager.config().getKafkaRestBatchSize(),
                    Log4xManager.config().getKafkaRestMaxSendThread(), Log4xManager.config().getKafkaRestKeepAliveMinutes(), Log4xManager.config().getKafkaRestRetryTimes(),
                    Log4xManager.config().getKafkaRestRetryBackOffMills(), null, Log4xManager.config().getKafkaRestIntervalsCheckMs(), createBatchConsumer(msgType));
        }
	}


    public static KafkaRestProducer getKafkaProducer(String msgType, String server, String failurePolicy, Charset charset) {
        // The instance name is kafka-rest followed directly by the topic, so a topic abc gives
        // kafka-restabc. Credentials always come from configuration, not from the caller.
        String name = "kafka-rest" + TypeMapper.getTopic(msgType);
        return (KafkaRestProducer) getProducer(name, FACTORY, new ProducerData(msgType, server, Log4xManager.config().getKafkaRestUsername(), Log4xManager.config().getKafkaRestPassword(), failurePolicy, charset));
    }


    private BatchConsumer<Message> createBatchConsumer(final String msgType) {
        BatchConsumer<Message> batchConsumer = new BatchConsumer<Message>() {

            // One lock per consumer makes concurrent onFailure calls write their batches one after
            // another.
            Lock lock = new ReentrantLock();

            @Override
            public List<Message> consume(List<Message> batch) {
                // Returns the messages that failed; an empty list means the whole batch was
                // accepted.
                return produceBatch(batch);
            }

            @Override
            public void onFailure(List<Message> batch) {
                // Under any other failure policy the batch is dropped here without being written.
                if (Strings.equalsIgnoreCase(failurePolicy, "file") || Strings.equalsIgnoreCase(failurePolicy, "file-resend")) {
                    try {
                        lock.lock();
                        for (Message message : batch) {
                            // 写到当前应用的data/failure/xxx 目录下
                            getFileProducer(message.getMsgType(),"failure").produce(message);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }
        };
        return batchConsumer;
    }


	@Override
	protected ProducerResult send(byte[] data) {
        ProducerResult result = ProducerResult.build(true, null);
		try {
            // The loop tries up to the configured retry count, at least once, and returns the first
            // success, otherwise the last failure. An exception ends the loop without further attempts.
            for (int i=0; i<Math.max(1, Log4xManager.config().getKafkaRestRetryTimes()); i++) {
                result = sendKafkaRest(this.server, this.username, this.password, this.topic, data);
                if (result.isSuccess()) {
                    return result;
                }
            }
            return result;
		} catch (Exception e) {
            Logger.error("Can not send message to kafka rest by http!" + e);
            REACHABLE=false;
			result.setValue(false, e.getMessage());
		}
        return result;
	}


	@Override
	protected ProducerResult send(byte[] key, byte[] value) {
		// The key is dropped; the REST request carries only the value.
		return send(value);
	}

	@Override
	public ProducerResult produce(Message message) {
        // Masking and the send timestamp are applied before the message is queued or sent, and the
        // jsonlog body later embeds this send time.
        DataMask.dataMasking(message);
        message.setSendTime(SysDate.currentTime());

        ProducerResult result = ProducerResult.build(true, null);
        try {
            // Checks the same condition that decided whether batchProcessor was created. In batch
            // mode the result is true as soon as the message is queued, and delivery failures show
            // up only through the batch consumer.
            if (Log4xManager.config().getKafkaRestBatchSize() > 1) {
                batchProcessor.add(message);
            } else {
                List<Message> msg = new ArrayList<>();
                msg.add(message);
                // The direct path makes a single attempt, with none of the retry loop in
                // send(byte[]).
                result = sendKafkaRest(this.server, this.username, this.password, this.topic, msg);
            }
        }
        catch (Exception e) {
            Logger.error("Can not send message to kafka rest by http!" + e);
            result.setValue(false, e.getMessage());
            REACHABLE = false;
        }
        return result;
	}


    private List<Message> produceBatch(List<Message> messages) {

        // Starts empty and receives every message of the batch on any failure, so the batch
        // succeeds or fails as a whole; there is no per-message result.
        List<Message> retryList = new ArrayList<>();
        for (Message msg : messages) {
            // Masks and restamps each message, so sendTime reflects this attempt rather than the
            // moment the message was queued.
            DataMask.dataMasking(msg);
            msg.setSendTime(SysDate.currentTime());
        }
        try {
            ProducerResult result = sendKafkaRest(this.server, this.username, this.password, this.topic, messages);
            if (!result.isSuccess()) {
                retryList.addAll(messages);
            }
        }
        catch (HttpHostConnectException e) {
            // Connection refusals and timeouts are logged and mark the proxy unreachable; any
            // other exception only returns the batch as failed, without logging.
            Logger.error("Can not send message to kafka rest by http!" + e.getMessage());
            REACHABLE=false;
            retryList.addAll(messages);
        }
        catch (SocketTimeoutException e) {
            Logger.error("Can not send message to kafka rest by http!" + e.getMessage());
            REACHABLE=false;
            retryList.addAll(messages);
        }
        catch (Exception e) {
            retryList.addAll(messages);
        }
        return retryList;
    }


    private AbstractProducer getFileProducer(String msgType, String fileType) {
        String fileDir;
        // A blank fileType gives dataDir/msgType; otherwise, for fileType failure and type t,
        // files go under dataDir/failure/t.
        if (Strings.isBlank(fileType)) {
            fileDir = Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + msgType;
        } else {
            fileDir = Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + fileType + FileUtils.SEPARATOR + msgType;
        }

        AbstractProducer result;
        // Both branches build the same producer name from file, the type's name and the fileType,
        // so different types and file kinds get different names; the rolling branch also passes
        // the configured file-name pattern.
        if (Log4xManager.config().isRollingPolicy()){
            String fileNamePattern = Log4xManager.config().getFileNamePattern();
            result = RollingFileProducer.getFileProducer("file" + TypeMapper.getName(msgType) + fileType, fileDir, true, true, Log4xManager.config().isBufferedIO(), Log4xManager.config().getBufferSize(), fileNamePattern, msgType, charset);
        } else {
            result = FileProducer.getFileProducer("file" + TypeMapper.getName(msgType) + fileType, fileDir, true, true, Log4xManager.config().isBufferedIO(), Log4xManager.config().getBufferSize(), msgType, charset);
        }
        return result;
    }



	private ProducerResult sendKafkaRest(String server, String username, String password, String topic, byte[] data) throws Exception {
		// A new HTTP client is built for each request and closed in the finally block, so no
		// connection carries over between calls.
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		CloseableHttpResponse httpResponse = null;
		try {
			URIBuilder uriBuilder = new URIBuilder(server + "/topics/" + topic);
			HttpPost httpPost = new HttpPost(uriBuilder.build());

			// Basic auth is added only when both username and password are non-blank;
			// username:password is encoded as UTF-8 and then Base64 for the header.
			if (Strings.isNotBlank(username) && Strings.isNotBlank(password)) {
				String auth = username + ":" + password;
				String encodeAuth = org.apache.commons.codec.binary.Base64.encodeBase64String(auth.getBytes(Charsets.UTF_8));
				httpPost.setHeader("Authorization", "Basic " + encodeAuth);
			}

			// This path always declares binary records, because getMsgStr(byte[]) Base64-encodes
			// the data whatever isBase64 is.
			httpPost.addHeader("Content-Type", "application/vnd.kafka.binary.v2+json");
			StringEntity s = new StringEntity(getMsgStr(data), Charsets.UTF_8);
			s.setContentType("application/vnd.kafka.binary.v2+json");
			httpPost.setEntity(s);
			httpResponse = httpClient.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; any other status, other 2xx codes included, logs
			// the response body and returns it as the failure message.
			if (statusCode == 200) {
                REACHABLE=true;
				return ProducerResult.build(true, null);
			}
			String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Logger.error(body);
            REACHABLE=false;
            return ProducerResult.build(false, body);
		}
		finally {
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}

    private ProducerResult sendKafkaRest(String server, String username, String password, String topic, List<Message> list) throws Exception {
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        CloseableHttpResponse httpResponse = null;
        try {
            URIBuilder uriBuilder = new URIBuilder(server + "/topics/" + topic);
            HttpPost httpPost = new HttpPost(uriBuilder.build());

            if (Strings.isNotBlank(username) && Strings.isNotBlank(password)) {
                String auth = username + ":" + password;
                String encodeAuth = org.apache.commons.codec.binary.Base64.encodeBase64String(auth.getBytes(Charsets.UTF_8));
                httpPost.setHeader("Authorization", "Basic " + encodeAuth);
            }

            StringEntity s = new StringEntity(getMsgStr(list), Charsets.UTF_8);
            // The Content-Type must match how getMsgStr encoded the values: binary for Base64
            // strings, json for embedded objects.
            if (isBase64){
                httpPost.addHeader("Content-Type", "application/vnd.kafka.binary.v2+json");
                s.setContentType("application/vnd.kafka.binary.v2+json");
            }else{
                httpPost.addHeader("Content-Type", "application/vnd.kafka.json.v2+json");
                s.setContentType("application/vnd.kafka.json.v2+json");
            }
            httpPost.setEntity(s);
            httpResponse = httpClient.execute(httpPost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                REACHABLE=true;
                return ProducerResult.build(true, null);
            }
            String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            Logger.error(body);
            REACHABLE=false;
            return ProducerResult.build(false, body);
        }
        finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    private String getMsgStr(List<Message> msg) {

        // Builds the REST proxy body {"records":[{"value":...}, ...]} with one record per message,
        // in list order.
        List<Map> records = new ArrayList<>();
        for (Message message: msg) {
            Map<String, Object> valueMap = new HashMap<>();
            String value = message.toString();
            // For jsonlog the last character of the text is removed and a sendTime field appended,
            // so {"a":1} becomes {"a":1,"sendTime":"T"}. This relies on the text ending with a
            // closing brace.
            if (message.sameType("jsonlog")) {
                value =  value.substring(0,value.length()-1) + ",\"sendTime\":\"" + message.getSendTime() +"\"}";
            }
            // jsonlog always forces isBase64, so the edited text is used only in the Base64
            // branch; the JSON branch embeds the Message object itself for JsonHelper to
            // serialize.
            if (isBase64) {
                valueMap.put("value", Base64.encodeBase64String(getBytes(value)));
            }else{
                valueMap.put("value", message);
            }
            records.add(valueMap);
        }
        Map<String, List> map = new HashMap<>();
        map.put("records", records);
        return JsonHelper.writeValueAsString(map);
    }


	private String getMsgStr(byte[] data) {
        // Wraps the raw bytes as a single Base64 record.
        List<Map> records = new ArrayList<>();
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("value", Base64.encodeBase64String(data));
        records.add(valueMap);

        Map<String, List> map = new HashMap<>();
        map.put("records", records);
        return JsonHelper.writeValueAsString(map);
    }


	/**
	 * Carries the constructor arguments from getKafkaProducer to the factory.
	 */
	private static class ProducerData {
		private final String msgType;
		private final String server;
		private final String username;
		private final String password;
        private final String failurePolicy;
		private final Charset charset;


		public ProducerData(final String msgType, final String server, final String username, final String password, final String failurePolicy, final Charset charset) {
			this.server = server;
			this.msgType = msgType;
			this.username = username;
			this.password = password;
            this.failurePolicy = failurePolicy;
			this.charset = charset;
		}
	}


	private static class KafkaRestProducerFactory implements ProducerFactory<KafkaRestProducer, ProducerData> {
		@Override
		public KafkaRestProducer createProducer(final String name, final ProducerData data) {
			return new KafkaRestProducer(name, data.msgType, data.server, data.username, data.password, data.failurePolicy, data.charset);
		}
	}

}
