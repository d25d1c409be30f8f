/*
 * Collects items one at a time into a shared list and hands full lists to a bounded worker pool,
 * where a BatchConsumer consumes them with retries and gets whatever is left through onFailure.
 * add appends under a lock and, once the list reaches the size threshold, swaps in a fresh list
 * and submits the old one; flush swaps and consumes on the calling thread. An optional scheduled
 * checker calls flush when no consume has started within the flush interval, so a slowly filling
 * list is still sent. Only one thread at a time may be inside add; close stops the checker and the
 * pool.
 */
package com.ai.aif.log4x.client.batch;

import org.pmw.tinylog.Logger;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

public class BatchProcessor<T> {
    public static final int DEFAULT_MAX_SEND_THREAD = 10;
    public static final int DEFAULT_KEEP_ALIVE_MINUTES = 5;
    public static final int DEFAULT_BATCH_SIZE = 1000;
    public static final int DEFAULT_BATCH_SECONDS = 120;
    public static final int DEFAULT_RETRY_TIMES = 3;
    public static final long DEFAULT_RETRY_BACK_OFF_MILLS = 500L;

    private static final int NO_CURRENT_THREAD = -1;
    private ExecutorService consumeExecutor;
    private String name;
    /**
     * Swapped, never emptied in place, by returnBatch under lock; each swapped-out list then
     * belongs only to the consume that received it.
     */
    private volatile List<T> batch = new ArrayList<>();
    private int batchSizeThreshold;
    /**
     * Stays zero or negative when flushIntervalMs is, and then no checker is scheduled, so only
     * the size threshold or an explicit flush triggers a consume.
     */
    private int batchMillisThreshold;
    /**
     * Reset at the start of every doConsume, whether it came from a full list, flush or the
     * checker; CheckConsume measures elapsed time from it.
     */
    private long lastConsumeMills = System.currentTimeMillis();
    private int retryTimes;
    private long retryBackOffMills; //单位毫秒
    private ScheduledExecutorService consumeChecker;
    /**
     * Runs when all maxSendThread threads are busy, or after close. SynchronousQueue.offer succeeds
     * only when an idle worker is waiting to take, so the thread calling add blocks here and retries
     * every 50 ms.
     */
    private RejectedExecutionHandler REJECTED_HANDLER = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            //线程池已满，等待
            Logger.info(String.format("BatchProcessor-%s is full.", name));
            boolean interrupted = false;
            boolean shutdown = false;
            // The loop ends on interrupt, on shutdown, or once offer hands r to a waiting worker;
            // the inline assignments record which condition ended it.
            while (!(interrupted = Thread.currentThread().isInterrupted()) && !(shutdown = executor.isShutdown())
                    && !executor.getQueue().offer(r)) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
            }
            // After close no worker takes from the queue, so the batch is consumed here, as flush does.
            if (shutdown) {
                r.run();
            }
            if (interrupted) {
                Logger.info(String.format("Thread is interrupted.BatchProcessor-%s", name));
            }
        }
    };
    private BatchConsumer<T> batchConsumer;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Id of the thread currently inside add, or NO_CURRENT_THREAD; with refCount it lets one
     * thread nest calls to add while a second thread fails.
     */
    private AtomicLong currentThreadId = new AtomicLong(NO_CURRENT_THREAD);
    private AtomicInteger refCount = new AtomicInteger(0);

    public BatchProcessor(String name, int flushIntervalMs, int batchSize, int maxSendThread, int keepAliveMinutes,
                          int retryTimes, int retryBackOffMills, ThreadFactory threadFactory, int intervalsCheckMs,
                          BatchConsumer<T> batchConsumer) {
        this.batchConsumer = batchConsumer;
        this.name = name == null ? "batchProcesser" : name;
        // Example: batchSize 0 becomes 1000, so the thousandth add triggers a consume.
        this.batchSizeThreshold = batchSize <= 0 ? DEFAULT_BATCH_SIZE : batchSize;
        // Not defaulted like the other limits: a value of zero or less disables time-based
        // flushing.
        this.batchMillisThreshold = flushIntervalMs;
        maxSendThread = maxSendThread <= 0 ? DEFAULT_MAX_SEND_THREAD : maxSendThread;
        keepAliveMinutes = keepAliveMinutes <= 0 ? DEFAULT_KEEP_ALIVE_MINUTES : keepAliveMinutes;
        this.retryTimes = retryTimes <= 0 ? DEFAULT_RETRY_TIMES : retryTimes;
        this.retryBackOffMills = retryBackOffMills <= 0 ? DEFAULT_RETRY_BACK_OFF_MILLS : retryBackOffMills;
        threadFactory = threadFactory == null ? createDefaultThreadFactory() : threadFactory;
        // Example: flushIntervalMs 5000 with intervalsCheckMs 0 checks every 5000 ms and flushes
        // once at least 5000 ms have passed since the last consume.
        intervalsCheckMs = intervalsCheckMs <= 0 ? batchMillisThreshold : intervalsCheckMs;

        // Zero core threads and a SynchronousQueue mean each submitted list goes straight to an
        // idle worker or a new thread, up to maxSendThread; beyond that REJECTED_HANDLER makes add
        // wait. Idle threads end after keepAliveMinutes.
        consumeExecutor = new ThreadPoolExecutor(0, maxSendThread, keepAliveMinutes, TimeUnit.MINUTES,
                new SynchronousQueue<>(), threadFactory, REJECTED_HANDLER);

        //定时检测，batch中是否有未发送的log
        if (batchMillisThreshold > 0) {
            consumeChecker = Executors.newScheduledThreadPool(1);
            consumeChecker.scheduleAtFixedRate(new CheckConsume(), intervalsCheckMs,
                    intervalsCheckMs, TimeUnit.MILLISECONDS);
        }
    }

    private ThreadFactory createDefaultThreadFactory() {
        return new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread th = new Thread(r);
                // Names run BatchProcessor-<name>-1, -2 and so on, one number per thread created.
                th.setName(String.format("BatchProcessor-%s-%d", name, counter.incrementAndGet()));
                return th;
            }
        };
    }

    public void add(T t) {
        // Throws ConcurrentModificationException before the try if another thread is inside add,
        // so release is skipped, matching the count that was never raised.
        acquire();
        // Held while adding, so a checker flush never swaps out the list being added to.
        lock.lock();
        try {
            batch.add(t);
            // The submit can block in REJECTED_HANDLER while the lock is held, so a checker flush
            // waits for it as well.
            if (isOverLimit()) {
                submitConsume();
            }
        } finally {
            lock.unlock();
            release();
        }
    }

    private void submitConsume() {
        // Swapped under lock so the submitted list is no longer reachable from add.
        final List<T> batch = returnBatch();
        consumeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doConsume(batch);
            }
        });
    }

    public void flush() {
        final List<T> batch = returnBatch();
        // Runs on the caller's thread; an empty list skips consume and onFailure but still resets
        // lastConsumeMills.
        doConsume(batch);
    }

    private void doConsume(final List<T> batch) {

        lastConsumeMills = System.currentTimeMillis();
        // retry starts at -1, giving retryTimes + 1 attempts: with 3 the consumer is called up to
        // four times, stopping early once nothing is left.
        for (int retry = -1; !batch.isEmpty() && retry < retryTimes; retry++) {
            List<T> retryBatch = batch;
            try {
                // consume returns the items still unconsumed; if it throws, retryBatch is still
                // the same list and the whole list is retried.
                retryBatch = batchConsumer.consume(batch);
            } catch (Exception e) {
                Logger.error("batch consume error.retry:{}", retry + 1, e);
            }
            //retryBatch未变更时，无需重新填充batch
            if (retryBatch != batch) {
                // Refills the owned list with the leftovers so the next attempt and onFailure see
                // only them.
                batch.clear();
                batch.addAll(retryBatch);
            }
            if (!batch.isEmpty()) {
                // Multiplies milliseconds into nanoseconds; the pause also follows the last
                // attempt, before onFailure.
                LockSupport.parkNanos(retryBackOffMills * 1000000);
            }
        }
        // Items left after every attempt go to onFailure once; its exceptions are logged and not
        // rethrown.
        if (!batch.isEmpty()) {
            try {
                batchConsumer.onFailure(batch);
            } catch (Exception e) {
                Logger.error("batch onFailure error.", e);
            }
        }
    }

    private List<T> returnBatch() {
        lock.lock();
        try {
            List<T> batch = this.batch;
            this.batch = new ArrayList<T>();
            return batch;
        } finally {
            lock.unlock();
        }
    }

    private boolean isOverLimit() {
        return this.batch.size() >= this.batchSizeThreshold;
    }

    private void release() {
        // Ownership is cleared only when the owning thread's outermost add finishes, after which
        // another thread may add.
        if (refCount.decrementAndGet() == 0) {
            currentThreadId.set(NO_CURRENT_THREAD);
        }
    }

    private void acquire() {
        long currentThreadId = Thread.currentThread().getId();
        // The CAS claims ownership when it is free; if it fails, only the owning thread may go on.
        if (!this.currentThreadId.compareAndSet(NO_CURRENT_THREAD, currentThreadId)) {
            if (currentThreadId != this.currentThreadId.get()) {
                throw new ConcurrentModificationException("multi-thread add is not supported");
            }
        }
        refCount.incrementAndGet();
    }

    /**
     * Items still in the current list are not consumed here; after shutdown, a submit from add is
     * rejected and REJECTED_HANDLER runs it on the calling thread.
     */
    public void close() {
        if (consumeChecker != null) {
            consumeChecker.shutdown();
        }
        consumeExecutor.shutdown();
    }

    /**
     * 保证在指定的时间间隔内，所有new到的内容尽快被消费
     */
    private class CheckConsume implements Runnable {
        /**
         * Copied once at construction, so it equals flushIntervalMs.
         */
        private long thresholdMillis = batchMillisThreshold;

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Example: with a 5000 ms threshold, a check 7000 ms after the last consume flushes,
            // while one at 3000 ms does nothing.
            if (now - lastConsumeMills >= thresholdMillis) {
                flush();
            }
        }
    }
}
