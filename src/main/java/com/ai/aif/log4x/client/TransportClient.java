/*
 * Buffers log messages in a Disruptor ring buffer and hands each one to a configured producer
 * (Kafka, Kafka REST, file or console), with file-based fallbacks when the buffer is full or
 * sending fails. Callers push messages through load, which counts the message, tries a
 * non-blocking publish and falls back to handleBufferFull. unload sends a message, optionally
 * writes a backup copy, and routes failures to handleFailure. doMonitoring shares its counters
 * with both paths and periodically pushes a Monitoring summary through load itself. When a
 * file-resend policy is set, a scheduled checker finds spooled files under the data directory and
 * replays each on a resend thread, with fileLock keeping a file from being picked up twice.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.common.thread.Log4xThreadFactory;
import com.ai.aif.log4x.config.MessageInfo;
import com.ai.aif.log4x.config.TypeMapper;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.AuditMonitor;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Monitoring;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.HttpClientProxy;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.message.producer.impl.ConsoleProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaClientProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaRestProducer;
import com.ai.aif.log4x.message.producer.impl.rolling.RollingFileProducer;
import com.ai.aif.log4x.message.transport.impl.disruptor.RingBufferMessageEvent;
import com.ai.aif.log4x.message.transport.impl.disruptor.RingBufferMessageEventHandler;
import com.ai.aif.log4x.util.AdapterException;
import com.ai.aif.log4x.util.Event;
import com.ai.aif.log4x.util.ExecutorShutdownHook;
import com.ai.aif.log4x.util.FileReader;
import com.ai.aif.log4x.util.FileState;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.ProtocolAdapter;
import com.ai.aif.log4x.util.RandomAccessFile;
import com.ai.aif.log4x.util.Strings;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TransportClient implements TransportAPI{
	/**
	 * Counters shared by load, unload and discardMessage. doMonitoring creates it lazily, so it
	 * stays null until the first non-Monitor message is loaded.
	 */
	private Monitoring monitoring;
	private Disruptor<RingBufferMessageEvent> disruptor;
	/**
	 * Start of the current reporting window for doMonitoring; a summary goes out once more than
	 * timeInterval ms have passed since this time.
	 */
	private long preTime = SysDate.currentTime();
	/**
	 * Last time a discard was logged, so discardMessage logs at most once per timeInterval.
	 */
	private long preLogTime = SysDate.currentTime();
	/**
	 * 600000 ms, shared by the monitoring report and the discard log throttle.
	 */
	private long timeInterval = 10 * 60 * 1000;//10 min
	private String transporterType;
	private static final String FILE_FAILURE = "failure";
	private static final String FILE_BACKUP = "backup";
	private static final String FILE_BUFFER = "buffer";
	private Properties kafkaConfig;
	private MessageInfo messageInfo;
	private ScheduledExecutorService producerChecker;
	private AbstractProducer producer;
	private AbstractProducer backupProducer;
	/** Runs the ReadFile tasks; created by the checker thread at the first resend. */
	private ExecutorService reSendExecutor;
	/**
	 * Canonical paths of files currently being resent. The checker thread adds them and resend
	 * threads remove them, hence a concurrent set; getResendFile skips any path found here.
	 */
	private   volatile Set<String> fileLock = ConcurrentHashMap.newKeySet();
	private static final int POOL_SIZE = 20;
	
	/**
	 * Static, so every client shares these 20 threads for applicationRegister.
	 */
	private static ExecutorService executors = Executors.newFixedThreadPool(POOL_SIZE);
	private static ExecutorService getExecutorService() {
		return executors;
	}

	/**
	 * 消息传输客户端实现
	 * @param transporterType 消息类型PrimaryKey
	 */
	public TransportClient(String transporterType) {
		this.transporterType = transporterType;
		// The "HttpRequest" type only uses applicationRegister, so no ring buffer, message info or
		// producers are set up for it, and getRingBufferCapacity then returns null.
		if(!Strings.equals("HttpRequest",transporterType)){
			startDisruptor();
			this.kafkaConfig = getKafkaConfig(TypeMapper.getName(transporterType));
			// messageInfo must be set before the producers are built, because each producer
			// factory below reads its charset or failure policy from it.
			this.messageInfo = TypeMapper.getMessageInfo(transporterType);
			this.producer = getProducer(transporterType, Log4xManager.config().getProducerType(),null);
			// Backup files go to the backup subdirectory. getProducer returns null when the backup
			// policy names no known producer type, and unload only uses this producer when the
			// policy is "file".
			this.backupProducer = getProducer(transporterType, messageInfo.getBackupPolicy(),FILE_BACKUP);

			if(Strings.equalsIgnoreCase(messageInfo.getBufferFullPolicy(), "file-resend")
					|| Strings.equalsIgnoreCase(messageInfo.getFailurePolicy(), "file-resend")) {
				// 启动重传定时线程
				this.producerChecker = Executors.newSingleThreadScheduledExecutor();
				// The first check runs after one interval and each later one that delay after the
				// previous run ends, so runs never overlap on this single thread; reSendFileData
				// relies on that for its lazy pool creation.
				this.producerChecker.scheduleWithFixedDelay(new CheckProducerReachable(),
						Log4xManager.config().getProducerIntervalsCheckMs(), 
						Log4xManager.config().getProducerIntervalsCheckMs(), TimeUnit.MILLISECONDS);
				// 注册重传定时线程池销毁钩子
				ExecutorShutdownHook.addShutdownHook("ProducerCheck-shutdown-hook", this.producerChecker);
			}
		}
		// 注册线程池销毁钩子
		ExecutorShutdownHook.addShutdownHook("HttpRegister-shutdown-hook", executors);
	}
	/**
	 * Maps a producer type name, ignoring case, to a producer; any other value yields null.
	 * fileType only matters for "file", where it picks the subdirectory.
	 */
	private AbstractProducer getProducer(String msgType, String producerType, String fileType) {
		AbstractProducer producer = null;
		if (Strings.equalsIgnoreCase("kafka", producerType)) {
			producer = getKafkaProducer(msgType);
		} else if (Strings.equalsIgnoreCase("file", producerType)) {
			producer = getFileProducer(msgType, fileType);
		} else if (Strings.equalsIgnoreCase("console", producerType)) {
			producer = getConsoleProducer();
		} else if (Strings.equalsIgnoreCase("kafka-rest", producerType)) {
			producer = getKafkaRestProducer(msgType);
		}
		return producer;
	}

	/**
	 * 启动线程处理消息发送
	 */
	private void startDisruptor() {
		// The ring size comes from the local buffer size setting, which the LMAX Disruptor
		// requires to be a power of two. MULTI allows load to be called from many threads at once,
		// and the single event handler is given this client.
		disruptor = new Disruptor<RingBufferMessageEvent>(RingBufferMessageEvent.EVENT_FACTORY, 
				Log4xManager.config().getLocalBufferSize(), Log4xThreadFactory.createDaemonThreadFactory("MessageTransporterDisruptor"), ProducerType.MULTI,
				new BlockingWaitStrategy());
		disruptor.handleEventsWith(new RingBufferMessageEventHandler(this));
		disruptor.start();
		 // add shutdown hooks
        Runtime.getRuntime().addShutdownHook(new Thread("Disruptor-shutdown-hook") {
            public void run() {
                Logger.error("Shutdown Disruptor thread start............");
                try {
                	// Disruptor.shutdown waits until published events are handled, so the producer
                	// is released only after the backlog is drained.
                	disruptor.shutdown();
                	producer.release();
                }
                catch (Exception ignored) {
                	// intentionally ignored
                }
            }
        });
	}
	
	/**
	 * buffer 消息
	 */
	public void load(Message message) {
		// 发送经过处理的数据
		if (!message.sameType("Monitor")) {
			// Monitor messages skip this because doMonitoring itself loads a Monitor message and
			// would otherwise recurse. For other messages the call also makes sure monitoring
			// exists before it is counted below.
			doMonitoring();
		}
		monitoring.incrementTotalMsgNum();
		// Publishing never blocks; when the buffer is full, the message goes to the buffer-full
		// policy instead.
		if (!tryLoad(message)) {
			handleBufferFull(message);
		}
	}
	
	/**
	 * buffer 异步消费线程
	 */
	public void unload(Message message) {
		String data =  message.toString();

		// An empty JSON object carries nothing and is neither backed up nor sent.
		if(Strings.equals(data, "{}")){ return;}
		// 备份数据
		if (Strings.equalsIgnoreCase(messageInfo.getBackupPolicy(), "file")) {
			backupProducer.produce(message);
		}
		// 数据发送
		if (monitoring != null) {
			// Counts follow the configured producer type; sends through kafka-rest or console are
			// not counted here.
			if (Strings.equalsIgnoreCase("kafka", Log4xManager.config().getProducerType())) {
				monitoring.incrementKafkaMsgNum();
			} else if (Strings.equalsIgnoreCase("file", Log4xManager.config().getProducerType())) {
				monitoring.incrementFileMsgNum();
			}
		}
		// A failed send goes to the failure policy; the backup copy above has already been written
		// either way.
		ProducerResult result = producer.produce(message);
		if (!result.isSuccess()) {
			handleFailure(message);
		}
	}
	
	/**
	 * 日志监控,间隔指定分钟发送消息
	 */
	public synchronized void doMonitoring() {
		if (monitoring == null) {
			monitoring = new Monitoring(transporterType);
			monitoring.resetStartTime();
		}
		if (Monitoring.enabled() && SysDate.currentTime() - preTime > timeInterval) {
			long totalMsgNum = monitoring.getAndResetTotalMsgNum();
			long kafkaMsgNum = monitoring.getAndResetKafkaMsgNum();
			long fileMsgNum = monitoring.getAndResetFileMsgNum();
			long discardMsgNum = monitoring.getAndResetDiscardMsgNum();
			Monitoring mon = new Monitoring(transporterType, totalMsgNum, kafkaMsgNum, fileMsgNum, discardMsgNum);
			mon.setStartTime(monitoring.getStartTime());
			load(mon);
			monitoring.resetStartTime();
			preTime = SysDate.currentTime();
		}
	}
	
	/**
	 * Kafka消息发送器
	 * @param msgType
	 * @return AbstractProducer
	 */
	private AbstractProducer getKafkaProducer(String msgType) {
		// The "Scala" producer API selects KafkaProducer and any other value selects
		// KafkaClientProducer; both get the topic of msgType and the broker properties for its
		// name.
		if("Scala".equals(Log4xManager.config().getProducerApi())){
			return KafkaProducer.getKafkaProducer("kafka" + TypeMapper.getTopic(msgType),
					TypeMapper.getTopic(msgType), 
					getKafkaConfig(TypeMapper.getName(msgType)), 
					this.messageInfo.getCharset());
		}else{
			return KafkaClientProducer.getKafkaProducer("kafka" + TypeMapper.getTopic(msgType),
					TypeMapper.getTopic(msgType), 
					getKafkaConfig(TypeMapper.getName(msgType)), 
					this.messageInfo.getCharset());
		}
	}
	
	private AbstractProducer getFileProducer(String msgType, String fileType) {
		// Example: with data dir "data", fileType "failure" and msgType "T", the directory is
		// data/failure/T; a blank fileType gives data/T.
		String fileDir = Strings.isBlank(fileType)? Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + msgType :
				Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + fileType  + FileUtils.SEPARATOR +  msgType;
		if(Log4xManager.config().isRollingPolicy()) {
			String fileNamePattern = Log4xManager.config().getFileNamePattern();
			if(FILE_BACKUP.equals(fileType)){
				// Backups use the same pattern with a .zip extension, e.g. "app.log" becomes
				// "app.zip"; a pattern without a dot gets .zip appended.
				int dot = fileNamePattern.lastIndexOf(".");
				fileNamePattern = (dot < 0 ? fileNamePattern : fileNamePattern.substring(0, dot)) + ".zip";
			}
			// The name passed to the factory joins "file", the type's name and fileType; a null
			// fileType is concatenated as the text "null".
			return RollingFileProducer.getFileProducer("file" + TypeMapper.getName(msgType) + fileType,
					fileDir, 
					true, 
					true, 
					Log4xManager.config().isBufferedIO(), 
					Log4xManager.config().getBufferSize(), 
					fileNamePattern,
					msgType,
					this.messageInfo.getCharset());
		} else {
			// Takes the same settings as the rolling producer, minus the file name pattern, when
			// rolling is off.
			return FileProducer.getFileProducer("file" + TypeMapper.getName(msgType) + fileType,
					fileDir, 
					true, 
					true, 
					Log4xManager.config().isBufferedIO(), 
					Log4xManager.config().getBufferSize(),
					msgType,
					this.messageInfo.getCharset());
		}
	}
	
	private AbstractProducer getKafkaRestProducer(String msgType) {
		// Besides the server and charset, the REST producer also gets the failure policy.
		return KafkaRestProducer.getKafkaProducer(msgType, 
				Log4xManager.config().getKafkaRestServer(),
				this.messageInfo.getFailurePolicy(), 
				this.messageInfo.getCharset());
	}
	
	private AbstractProducer getConsoleProducer() {
		return ConsoleProducer.getConsoleProducer(this.messageInfo.getCharset());
	}
	
	/**
	 * 应用注册
	 * @param registerUrl
	 * @param param
	 */
	public void applicationRegister(final String registerUrl,final Map<String,String> param){
		// The GET runs on the shared pool and its errors are dropped. This outer catch only sees a
		// failed submit, such as a rejection after the pool has been shut down.
		try {
			getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					try {
						HttpClientProxy.sendGetRequest(registerUrl, param);
					} catch (Exception ignored) {
						// intentionally ignored
					}
				}
			});
		} catch (Exception e) {
			Logger.error("application register failure! exception: "+e.getMessage());
		}
	}

	/**
	 * Returns {total size, free slots}, or null when no ring buffer was started, as for
	 * "HttpRequest".
	 */
	public long[] getRingBufferCapacity() {
		return disruptor == null ? null : new long[] {disruptor.getBufferSize(), disruptor.getRingBuffer().remainingCapacity()};
	}

	private boolean tryLoad(Message message) {
		RingBuffer<RingBufferMessageEvent> ringBuffer = disruptor.getRingBuffer();

		try {
			// tryNext claims a slot without waiting and throws InsufficientCapacityException when
			// none is free. A claimed slot must always be published, which happens straight after
			// the message is stored in the reused event object.
			long sequence = ringBuffer.tryNext();

			// 发布事件
			RingBufferMessageEvent messageEvent = ringBuffer.get(sequence);
			messageEvent.setMessage(message);

			ringBuffer.publish(sequence);
			return true;
		} catch (final InsufficientCapacityException e) {
			return false;
		}
	}
	
	private void handleBufferFull(Message message) {
		// Both "file" and "file-resend" spool to data/buffer/<msgType>; only "file-resend" also
		// makes the checker resend those files.
		if (Strings.equalsIgnoreCase(messageInfo.getBufferFullPolicy(), "file")
				|| Strings.equalsIgnoreCase(messageInfo.getBufferFullPolicy(), "file-resend")) {
			getFileProducer(message.getMsgType(), FILE_BUFFER).produce(message);
		} else {
			discardMessage(message);
		}
	}
	
	private void handleFailure(Message message) {
		// Here "file" must match exactly, while "file-resend" matches in any case; either one
		// spools to the failure subdirectory.
		if (Strings.equals(messageInfo.getFailurePolicy(), "file")
				|| Strings.equalsIgnoreCase(messageInfo.getFailurePolicy(), "file-resend")) {
			getFileProducer(message.getMsgType(), FILE_FAILURE).produce(message);
		} else {
			discardMessage(message);
		}
	}
	
	private void handleFailure(String message) {
		if (Strings.equals(messageInfo.getFailurePolicy(), "file")|| Strings
				.equalsIgnoreCase(messageInfo.getFailurePolicy(), "file-resend")) {
			String msgType = JSONUtils.foundSimpleValue(message, "msgType");
			if (Strings.isBlank(msgType)){
				msgType = transporterType;
			}
			getFileProducer(msgType, FILE_FAILURE).produce(message);
		}
	}

	private void discardMessage(Message message) {
		// Counts the drop and logs the running total at most once per timeInterval, tracked
		// through preLogTime.
		monitoring.incrementDiscardMsgNum();
		long discardMsgNum = monitoring.getDiscardMsgNum();
		if (discardMsgNum > 0) {
			if (SysDate.currentTime() - preLogTime > timeInterval) {
				Logger.error( "LocalBuffer is full, discard {} messages.", discardMsgNum);
				preLogTime = SysDate.currentTime();
			}
		}
	}
	
	/**
	 * Kafka配置信息
	 * @param kafkaKey
	 * @return Kafka映射信息
	 */
	private Properties getKafkaConfig(String kafkaKey) {
		// A type without its own broker entry falls back to the "default" entry.
		Properties props = Log4xManager.config().getMessageBrokerMap().get(kafkaKey);
		return props != null ? props : Log4xManager.config().getMessageBrokerMap().get("default");
	}
	
	/**
	 * 轮询检测是否有重传文件
	 */
	private class CheckProducerReachable implements Runnable {
		public void run() {
			// 检测Kafka连通性
			if (producer.isReachable()) {
				// kafka可连通, 进行重传操作
				// FILE_FAILURE模式
				if (Strings.equalsIgnoreCase(messageInfo.getFailurePolicy(), "file-resend")) {
					reSendFileData(FILE_FAILURE);
				}
				// FILE_BUFFER模式
				if (Strings.equalsIgnoreCase(messageInfo.getBufferFullPolicy(), "file-resend")) {
					reSendFileData(FILE_BUFFER);
				}
			}
		}
	}
	
	/**
	 * 获取文件信息
	 * @param pathName
	 * @return
	 */
	private    List<File> getResendFile(String pathName) {
		// Scans data/<pathName>/<transporterType> for files whose names start with the transporter
		// type, leaving out any still locked by a running resend. A missing or empty directory
		// yields an empty list.
		String path = Log4xManager.config().getDataDir() + FileUtils.SEPARATOR + pathName  + FileUtils.SEPARATOR +  transporterType;
		File dir = new File(path);
		File[] files = dir.listFiles();
		List<File> resendFiles = new ArrayList<File>(); 
		if(files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().startsWith(this.transporterType)) {
					try {
						if (!fileLock.contains(file.getCanonicalPath())){
							resendFiles.add(file);
						}
					} catch (IOException e) {
						Logger.error("get file path error {}.", file.getName());
					}
				}
			}	
		}
		return resendFiles;
	}
	
	/**
	 * 重传失败文件
	 * 
	 * 重传失败数据日志周期
	 *   每个主题对应的文件目录：data/failure/主题名称，若存在文件，则进行重传工作
	 *   
	 * 重传失败缓冲池数据日志逻辑
	 *   当缓冲池满的时候，日志写入data/buffer/主题名称，若存在文件，则进行重传工作
	 *   
	 * @param fileType 文件类型
	 */
	private void reSendFileData(String fileType) {
		List<File> resendFiles = getResendFile(fileType);
    	if (resendFiles.size() > 0) {
    		// One pool serves all cycles, one daemon thread per file; idle threads end after 60 s.
    		if (reSendExecutor == null) {
    			reSendExecutor = Executors.newCachedThreadPool(Log4xThreadFactory.createDaemonThreadFactory("Log4x-ReSend"));
    			// 注册线程池销毁钩子
    			ExecutorShutdownHook.addShutdownHook("ReSend-shutdown-hook", reSendExecutor);
    		}
    		for (File file : resendFiles) {
    			ReadFile readFile = new ReadFile(file, Log4xManager.config().getFileSpoolSize());	
    			// The path is added before the reader starts, so the reader's removal always comes
    			// after it.
    			try {
                    // 加入队列
                    fileLock.add(file.getCanonicalPath());
				} catch (IOException e) {
					Logger.error("get file path error {}.", file.getName());	
				}	
    			// If the canonical path could not be read, the file is still resent but never
    			// locked, so a later check may start it a second time.
    			reSendExecutor.execute(readFile);
    		}
    	}
	}
	
	/**
     * 重传文件线程
     */
    private class ReadFile implements Runnable {
    	private final int spoolSize;
        private final File file;
    
        public ReadFile(File file, int spoolSize) {
        	this.file = file;
        	this.spoolSize = spoolSize;
        }
    
        @Override
        public void run() {
        	FileReader fileReader = new FileReader(spoolSize);
        	fileReader.setAdapter(new ProtocolAdapter() {
    			@Override
    			public int sendEvents(List<Event> eventList) throws AdapterException {
    				// Built on each call, so the concurrent resend threads never share one
    				// SimpleDateFormat, which is not thread-safe.
    				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    				for (Event event : eventList) {
    					// Each event's "line" bytes are decoded with the message type's charset.
    					String line = new String(event.getValue("line"), messageInfo.getCharset());
    					String sendTime = JSONUtils.foundSimpleValue(line, "sendTime");
    					// The stored sendTime, when the line has one, is replaced with the resend time.
    					if (Strings.isNotEmpty(sendTime)) {
    						line = line.replaceAll(sendTime, dateFormat.format(new Date(SysDate.currentTime())));
    					}
    					// Resent lines go straight to the primary producer, not through the ring
    					// buffer.
    					ProducerResult result = producer.produce(line);
    					if (!result.isSuccess()) {
    						// A line that fails again is not respooled. Instead, an AuditMonitor
    						// carrying the line's identifying fields and the producer's error text
    						// is sent through the same producer.
    						AuditMonitor monitor = new AuditMonitor();
    						monitor.setSysCode(JSONUtils.foundSimpleValue(line, "sysCode"));
    						monitor.setApplicationName(JSONUtils.foundSimpleValue(line, "applicationName"));
    						monitor.setAppName(JSONUtils.foundSimpleValue(line, "appName"));
    						monitor.setSendTime(JSONUtils.foundSimpleValue(line, "sendTime"));
    						monitor.setHostName(JSONUtils.foundSimpleValue(line, "hostName"));
    						monitor.setLogId(JSONUtils.foundSimpleValue(line, "logId"));
    						monitor.setTraceId(JSONUtils.foundSimpleValue(line, "traceId"));
    						monitor.setSubAccountId(JSONUtils.foundSimpleValue(line, "subAccountId"));
    						monitor.setMessage(result.getMessage());
    						producer.produce(monitor);
    					}
    				}
    				// Reports the whole batch as handled, including lines whose send failed.
    				return eventList.size();
    			}
    		});
        	FileState fs = new FileState(this.file);
        	try {
	        	// Reading and sending alternate until readFile reports nothing read; only then is
	        	// the file closed, released and deleted.
	        	while (fileReader.readFile(fs) > 0) {
					fileReader.sendEvents();	
	            }
	        	RandomAccessFile accessFile = fs.getRandomAccessFile();
	        	if (accessFile != null) {
	        		accessFile.close();
	        	}
	        	// The grandparent directory names the spool subdirectory; for example,
	        	// data/failure/T/file.log gives "failure", so the file producer for that directory
	        	// is released before the file is deleted.
	        	getFileProducer(transporterType, file.getParentFile().getParentFile().getName()).release();
	        	file.delete();
			} catch (Exception e) {
				Logger.error("read file: "+ file.getName() +",  error:"+ e);
			} finally {
				// After an exception the handle is closed and the path unlocked here too, so a
				// later check resends the file again.
				try {
					if (fs.getRandomAccessFile() != null) {
						fs.getRandomAccessFile().close();
					}
					fileLock.remove(file.getCanonicalPath());
				} catch (IOException e) {
					Logger.error("get file path error {}.", file.getName());
				}
			}
        }
    }
}
