/*
 * A lazily created singleton that wraps one ThreadPoolExecutor for background tasks. The execute
 * methods replace the executor if it has been shut down, so calling execute after shutdown() runs
 * the task on a fresh pool.
 */
package com.pridevio.request;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private ThreadPoolExecutor executor;

	private static final int CORE_POOL_SIZE = 16;
	private static final int MAX_POOL_SIZE = 32;
	private static final int QUEUE_CAPACITY = 100;
	private static final int KEEP_ALIVE_SECONDS = 60;

	private static ThreadPoolManager instance = null;

	private ThreadPoolManager() {
		initExecutor();
	}

	public void initExecutor() {
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(QUEUE_CAPACITY);
		// The first 16 tasks get core threads. Further tasks wait in the 100-slot queue, and only
		// when it is full does the pool grow toward 32 threads. With 32 busy and 100 queued, the
		// next task goes to CallerRunsRejectHandler.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, queue, new CallerRunsRejectHandler());
	}

	/**
	 * 
	 * <ul>
	 * <li>get ThreadPoolManager instance method</li>
	 * </ul>
	 * 
	 * @return Instance not null
	 */
	public static ThreadPoolManager getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolManager.class) {
				// Checking again inside the lock means two threads that both passed the first
				// check still create only one manager.
				if (instance == null) {
					instance = new ThreadPoolManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * 执行任务
	 * 
	 * @param runnable
	 */
	public void execute(BaseRequest runnable) {
		if (executor.isShutdown() || executor.isTerminated() || executor.isTerminating()) {
			initExecutor();
		}
		executor.execute(runnable);
	}

	public void execute(Runnable runnable) {
		if (executor.isShutdown() || executor.isTerminated() || executor.isTerminating()) {
			initExecutor();
		}
		executor.execute(runnable);
	}

	/**
	 * 
	 * 关闭线程池
	 * 
	 * <ul>
	 * <li>close ThreadPool shut down method</li>
	 * </ul>
	 */
	public void shutdown() {
		// shutdownNow interrupts running tasks and discards queued ones.
		executor.shutdownNow();
	}

	public class CallerRunsRejectHandler implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// A rejected task runs right away on the submitting thread. If the pool is shut down,
			// the task is dropped without notice.
			if (!executor.isShutdown()) {
				r.run();
			}
		}

	}

}
