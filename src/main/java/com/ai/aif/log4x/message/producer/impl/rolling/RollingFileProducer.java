/*
 * Writes messages to a log file that is rolled over by time. Each produced message is stamped,
 * then checked against the time-based policy, and when its period has ended the file is closed,
 * handed to the rolling policy and reopened before the message is written. Instances come from the
 * shared producer registry through a private factory, which creates the parent directories and
 * opens the stream. One TimeBasedRollingPolicy, fed a PatternProcessor, acts as both the
 * triggering and the rolling policy.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import com.ai.aif.log4x.common.datetime.SysDate;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.ProducerResult;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.RuntimeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RollingFileProducer extends FileProducer {

    /**
     * Passed to AbstractProducer.getProducer by both overloads; its createProducer opens the file
     * and builds the instance.
     */
    private static final ProducerFactory FACTORY = new RollingFileProducerFactory();

    private final TriggeringPolicy triggeringPolicy;
    private final RollingPolicy rollingPolicy;

    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();

    RollingFileProducer(String type, String fileName, String fileNamePattern, OutputStream os, boolean append, boolean locking, int bufferSize,
                        Charset charset) {
        super(type, fileName, os, append, locking, bufferSize, charset);
        this.immediateFlush = false;
        this.fileName = fileName;
        // One TimeBasedRollingPolicy serves as both policies, so the object that decides a period
        // has ended is the one that then rolls the file.
        TimeBasedRollingPolicy policy = new TimeBasedRollingPolicy(new PatternProcessor(fileName, fileNamePattern));
        this.rollingPolicy = policy;
        this.triggeringPolicy = policy;
    }

    public static RollingFileProducer getFileProducer(String type, String fileDir, boolean append, boolean locking,
                                                      boolean bufferedIo, int bufferSize, String fileNamePattern, Charset charset) {
        // Locking is turned off whenever buffered IO is on; both overloads apply this rule.
        if (locking && bufferedIo) {
            locking = false;
        }
        // The ".log" ending is required: PatternProcessor.getFullFileName cuts the last four
        // characters of this name to build archive names.
        String fileName = fileDir + FileUtils.SEPARATOR + (RuntimeUtils.getCurrServerName() + ".log");
        return (RollingFileProducer) AbstractProducer.getProducer(type, FACTORY, new RollingFileProducer.ProducerData(fileName,
                append, locking, bufferedIo, bufferSize, fileNamePattern, charset));
    }

    public static RollingFileProducer getFileProducer(String type, String fileDir, boolean append, boolean locking,
                                                      boolean bufferedIo, int bufferSize, String fileNamePattern, String fileName, Charset charset) {
        if (locking && bufferedIo) {
            locking = false;
        }
        String finalFileName = fileDir + FileUtils.SEPARATOR + (fileName + ".log");
        return (RollingFileProducer) AbstractProducer.getProducer(type, FACTORY, new RollingFileProducer.ProducerData(finalFileName,
                append, locking, bufferedIo, bufferSize, fileNamePattern, charset));
    }

    /**
     * Synchronized on this producer, so a write waits while rollover holds the same monitor with
     * the stream closed; the read lock is held around the inherited write as well.
     */
    @Override
    protected synchronized void write(final byte[] bytes, final int offset, final int length) throws IOException {
        this.readLock.lock();
        try {
            super.write(bytes, offset, length);
        } finally {
            this.readLock.unlock();
        }

    }

    private void createFileAfterRollover() throws IOException {
        // Reopens the same path with the original append flag. A positive buffer size exists only
        // when the factory wrapped the stream, since it stores -1 otherwise, so buffering matches
        // the first open.
        OutputStream os = new FileOutputStream(getFileName(), isAppend());
        if (this.getBufferSize() > 0) {
            setOutputStream(new BufferedOutputStream(os, this.getBufferSize()));
        } else {
            setOutputStream(os);
        }
    }

    /**
     * Order matters: the active file is closed before the policy acts on it, and is reopened only
     * afterwards. On RolloverFailure it is reopened too, and a warning is logged. Writes are
     * synchronized on this producer, so holding its monitor keeps them off the closed stream.
     */
    public void rollover() {
        LOCK.lock();
        try {
            synchronized (this) {
                close();
                try {
                    this.rollingPolicy.rollover(getFileName());
                } finally {
                    createFileAfterRollover();
                }
            }
        } catch (final RolloverFailure rf) {
            Logger.warn("RolloverFailure occurred. Deferring roll-over.");
        } catch (final IOException e) {
            // Raised when reopening the file fails; it is logged and not rethrown, so produce
            // still goes on to the inherited write.
            Logger.error("createFileAfterRollover call failed. fileName: {}, {}", fileName, e);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public ProducerResult produce(final Message message) {
        // Stamped before the trigger check and before the write.
        message.setSendTime(SysDate.currentTime());
        // The policy's monitor makes the check and the rollover one step. isTriggeringEvent moves
        // to the next period when it returns true, so a second thread arriving at the boundary
        // gets false and does not roll the file again.
        synchronized (triggeringPolicy) {
            if (triggeringPolicy.isTriggeringEvent(message)) {
                this.rollover();
            }
        }

        return super.produce(message);
    }

    @Override
    public void releaseSub() {
        super.releaseSub();
    }

    /**
     * Carries the getFileProducer arguments to the factory; the file name already includes the
     * directory and ".log".
     */
    private static class ProducerData {
        private String fileName;
        private final boolean append;
        private final boolean locking;
        private final boolean bufferedIO;
        private final int bufferSize;
        private final String fileNamePattern;
        private final Charset charset;

        public ProducerData(final String fileName, final boolean append, final boolean locking, final boolean bufferedIO,
                            final int bufferSize, final String fileNamePattern, final Charset charset) {
            this.fileName = fileName;
            this.append = append;
            this.locking = locking;
            this.bufferedIO = bufferedIO;
            this.bufferSize = bufferSize;
            this.fileNamePattern = fileNamePattern;
            this.charset = charset;
        }
    }

    private static class RollingFileProducerFactory implements ProducerFactory<FileProducer, RollingFileProducer.ProducerData> {

        @Override
        public FileProducer createProducer(final String type, final RollingFileProducer.ProducerData data) {
            File file = new File(data.fileName);
            File parent = file.getParentFile();
            // Missing parent directories are created first so the FileOutputStream below can open
            // the file.
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                OutputStream os = new FileOutputStream(data.fileName, data.append);
                int bufferSize = data.bufferSize;
                if (data.bufferedIO) {
                    os = new BufferedOutputStream(os, bufferSize);
                } else {
                    // Since we didn't enclose it in a buffered stream, it doesn't make any sense to tell ourselves that we
                    // have a given buffer size.
                    bufferSize = -1;
                }
                return new RollingFileProducer(type, data.fileName, data.fileNamePattern, os, data.append, data.locking, bufferSize,
                        data.charset);
            } catch (final FileNotFoundException ex) {
                // A file that cannot be opened is logged and yields null instead of a producer.
                Logger.error("RollingFileProducer [{}], {}", type, ex.getMessage());
                return null;
            }
        }
    }

}
