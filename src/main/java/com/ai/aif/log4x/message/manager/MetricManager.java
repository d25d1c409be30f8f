/*
 * Periodically sends a heartbeat Metric through the inherited sendMessage once working() is called
 * while metrics are enabled. The first effective call starts a single-thread daemon scheduler.
 * Later calls do nothing, because the static isRunning flag is shared by all instances. Each run
 * is wrapped in RunnableWithExceptionProtection, so a failing send is logged instead of ending the
 * schedule.
 */
package com.ai.aif.log4x.message.manager;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.thread.Log4xThreadFactory;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Metric;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class MetricManager extends MessageManager
{
    /**
     * Never reset in this code, so once set, no later call can start a second schedule.
     */
    private static volatile boolean isRunning = false;

    public boolean isActive()
    {
        return Log4xManager.isMetricEnabled();
    }

    public Metric getMetric()
    {
        return Metric.heartbeat();
    }

    public synchronized void working() {
        // Returning before isRunning is set lets a later call start the scheduler once metrics
        // become enabled.
        if (!isActive()) {
            return;
        }

        if (!isRunning) {
            isRunning = true;
            ThreadFactory threadFactory = Log4xThreadFactory.createDaemonThreadFactory("MetricThread-3.0");
            ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(threadFactory);

            // Initial delay 0 and period taken from config in seconds. With an interval of 60, a
            // heartbeat is sent at once and then every 60 seconds.
            service.scheduleAtFixedRate(new RunnableWithExceptionProtection(
                    new Runnable() {
                        public void run() {
                            MetricManager.this.sendMessage(MetricManager.this.getMetric());
                        }
                    },
                    new RunnableWithExceptionProtection.CallbackWhenException() {
                        public void handle(Exception t) {
                            Logger.error("unexpected exception: {}", t);
                        }
                    }
            ), 0L, Log4xManager.config().getTimeInterval(), TimeUnit.SECONDS);

            Logger.info("Starting schedule thread: MetricThread");
        }
    }

    public static class RunnableWithExceptionProtection
            implements Runnable
    {
        private Runnable task;
        private CallbackWhenException callback;

        public RunnableWithExceptionProtection(Runnable task, CallbackWhenException callback)
        {
            this.task = task;
            this.callback = callback;
        }

        public void run()
        {
            try {
                this.task.run();
            }
            catch(Exception t){
                this.callback.handle(t);
            }
        }

        public static abstract interface CallbackWhenException
        {
            public abstract void handle(Exception exception);
        }
    }
}
