/*
 * Shared static pool for submitted Runnables: three core threads, no practical maximum, and extra
 * idle threads ending after 30 seconds.
 */
package com.telnorel.zhg.reader.pdf.utils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("rawtypes")
public class ThreadPoolExecutorUtil {
	/**
	 * 线程池缓存队列
	 */
	private static final SynchronousQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
	private static final ThreadPoolExecutor executor;

	static{
		// A SynchronousQueue holds no tasks, so each submission is handed straight to a thread,
		// and a new thread is created when none is idle.
		executor = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, workQueue, new DiscardOldestPolicys());
	}

	/**
	 * 自定义的溢出策略
	 *
	 */
	public static class DiscardOldestPolicys implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// After shutdown the rejected task is dropped without running.
			if (!executor.isShutdown()) {
				executor.getQueue().poll();  //抛弃缓存队列头部的任务
				executor.execute(r); //再尝试执行当前的任务
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	public static void execute(Runnable command) {
		executor.execute(command);
	}

}
