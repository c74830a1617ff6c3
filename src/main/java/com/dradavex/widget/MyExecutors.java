/*
 * Lazily created, process-wide pool of 15 fixed threads that runs submitted Runnables.
 */
package com.dradavex.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyExecutors {
	
	private static ExecutorService executorService;
	private static MyExecutors instance;
	
	public static synchronized MyExecutors getInstace() {
		if(instance == null) {
			instance = new MyExecutors();
		}
		return instance;
	}
	
	private MyExecutors() {
		executorService = Executors.newFixedThreadPool(15);
	}
	
	/**
	 * 执行被提交的线程
	 */
	public void submit(Runnable runnable) {
		// The returned Future is dropped, so an exception thrown by the task stays in it and is
		// not reported.
		executorService.submit(runnable);
	}
	
}
