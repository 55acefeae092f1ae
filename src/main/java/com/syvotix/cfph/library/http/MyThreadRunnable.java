package com.syvotix.cfph.library.http;

import com.syvotix.cfph.library.util.LogUtil;

/**
 * A task for MainApp's thread pool. An exception thrown by the task is logged, so it does not
 * take the pool thread (and the process) down.
 */
public abstract class MyThreadRunnable implements Runnable {

	@Override
	public void run() {
		try {
			runImpl();
		} catch (Exception e) {
			LogUtil.e(getClass().getSimpleName(), "runImpl error", e);
		}
	}

	public abstract void runImpl();
}
