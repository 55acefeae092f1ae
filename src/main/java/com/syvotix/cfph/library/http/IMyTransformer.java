package com.syvotix.cfph.library.http;

/**
 * Called by AqClient on each successfully parsed answer, before the listener gets it.
 */
public interface IMyTransformer<T> {
	void transform(T result);
}
