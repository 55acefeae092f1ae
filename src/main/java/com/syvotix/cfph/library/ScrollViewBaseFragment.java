package com.syvotix.cfph.library;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.library.events.DataChangeEvent;

import de.greenrobot.event.EventBus;

import org.holoeverywhere.LayoutInflater;

/**
 * A screen whose content (mLayout_View_item) scrolls. It receives EventBus events while it
 * exists.
 */
public abstract class ScrollViewBaseFragment<T> extends HoloBaseFragment<T> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus handler for DataChangeEvent. Nothing by default. (HoloBaseFragment has none:
	 * PubWeiboFrag calls its own onEvent(null), which another onEvent there would make ambiguous.)
	 */
	public void onEvent(DataChangeEvent dataEvent) {
	}

	/**
	 * Builds base_scrollview with mLayout_View_item inside its scroll content.
	 */
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, R.layout.base_scrollview);
		if (mLayout_View_item != 0) {
			ViewGroup content = (ViewGroup) v.findViewById(R.id.base_scroll_content);
			inflater.inflate(mLayout_View_item, content, true);
		}
		return v;
	}
}
