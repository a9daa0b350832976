/*
 * Keeps one shared scheduler of two daemon threads, built when the class loads. Callers get it
 * through getInstance and hand doTask jobs that repeat at a fixed rate, counted in seconds, until
 * they cancel the returned future.
 */
package com.mobile.myeye.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Background threads for repeated jobs. */
public class BaseThreadPool {
	private static final BaseThreadPool instance = new BaseThreadPool();
	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BaseThreadPool");
			// A daemon thread does not keep the process running once the other threads end.
			t.setDaemon(true);
			return t;
		}
	});

	public static BaseThreadPool getInstance() {
		return instance;
	}

	/** Runs task after delay seconds, then every period seconds, until the returned future is cancelled. */
	public ScheduledFuture<?> doTask(Runnable task, long delay, long period) {
		// If a run throws, all later runs of that task stop, and the period must be above 0.
		return pool.scheduleAtFixedRate(task, delay, period, TimeUnit.SECONDS);
	}
}
