package com.syvotix.cfph.library.http;

/**
 * Listener of an AqClient request. When no json type is set on the client, the answer is parsed
 * into T, read from the listener's class (AppUtil.getIAqCallBackType).
 */
public interface IAqCallBack<T> {
	void onHttpStarted();

	void onHttpSuccess(T result);

	void onHttpFailure(Exception e);
}
