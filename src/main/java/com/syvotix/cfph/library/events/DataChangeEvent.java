package com.syvotix.cfph.library.events;

import com.syvotix.cfph.library.model.BaseStatus;

/**
 * EventBus event: data shown by a screen changed. Target is the receiving fragment's class hash
 * code; each receiver ignores events aimed at another one.
 */
public class DataChangeEvent {
	public int Target;
	public BaseStatus Result;

	public DataChangeEvent(int target, BaseStatus result) {
		Target = target;
		Result = result;
	}
}
