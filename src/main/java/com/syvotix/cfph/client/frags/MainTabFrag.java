/*
 * Runs a three-tab bottom bar and routes push messages to the tabs. LoadView wires all three
 * buttons to one shared click listener, sizes their top icons and fills mTabs through Reload. A
 * click parses the button's tag as an index into mTabs, marks that button selected and shows the
 * matching fragment class. Push messages that arrive by local broadcast only update the badge and
 * post events. A message found in the arguments during onResume is treated as an opened
 * notification and also switches tabs.
 */
package com.syvotix.cfph.client.frags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.PushMsgBean;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class MainTabFrag extends HoloBaseFragment<BaseStatus> {

	/**
	 * Each button's tag is parsed as an index into this list, so the list order and the tags must
	 * agree.
	 */
	private ArrayList<Class<?>> mTabs = new ArrayList<Class<?>>();
	/**
	 * -1 means no tab has been chosen yet; ClearAll resets it to this.
	 */
	int mCurrentIndex = -1;
	Button mLastClickBtn, firstBtn, secendBtn, threeBtn;
	ImageView threeBtn_ico;

	private PushMsgArrivedReceiver pushReceiver;

	@Override
	public void Fragment_Load() {
		mIsFirstShow = true;
		// Registered once, in the app's own local broadcasts. onDestroy unregisters it and clears
		// the field.
		if (pushReceiver == null) {
			pushReceiver = new PushMsgArrivedReceiver();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushReceiver,
					new IntentFilter(Constants.ACTION_PUSH_ARRIVED));
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, R.layout.main_tabs);
		firstBtn = (Button) v.findViewById(R.id.tabBtn1);
		secendBtn = (Button) v.findViewById(R.id.tabBtn2);
		threeBtn = (Button) v.findViewById(R.id.tabBtn3);

		firstBtn.setOnClickListener(TabBtnOnClick);
		secendBtn.setOnClickListener(TabBtnOnClick);
		threeBtn.setOnClickListener(TabBtnOnClick);

		threeBtn_ico = (ImageView) v.findViewById(R.id.tabBtn3_ico);
		threeBtn_ico.setVisibility(View.GONE);

		Drawable topimg = firstBtn.getCompoundDrawables()[1];// 根据索引值获取该图片对象
		// Sizes the icon to 30 by 25 dp in pixels. setCompoundDrawables draws with the bounds as
		// set, so without this the icon would not get that size.
		topimg.setBounds(0, 0, ScreenUtils.dip2px(30),
				ScreenUtils.dip2px(25));
		firstBtn.setCompoundDrawables(null, topimg, null, null);

		topimg = secendBtn.getCompoundDrawables()[1];// 根据索引值获取该图片对象
		topimg.setBounds(0, 0, ScreenUtils.dip2px(30),
				ScreenUtils.dip2px(25));
		secendBtn.setCompoundDrawables(null, topimg, null, null);

		topimg = threeBtn.getCompoundDrawables()[1];// 根据索引值获取该图片对象
		topimg.setBounds(0, 0, ScreenUtils.dip2px(30),
				ScreenUtils.dip2px(25));
		threeBtn.setCompoundDrawables(null, topimg, null, null);

		Reload();
		return v;
	}

	/**
	 * Selects a tab by simulating a click, so the badge, selection and fragment switch all go
	 * through the one listener. Indexes outside 0 to 2 are ignored.
	 */
	public void ShowTabBar(int index) {
		Button b = null;
		switch (index) {
		case 0:
			b = firstBtn;
			break;
		case 1:
			b = secendBtn;
			break;
		case 2:
			b = threeBtn;
			break;
		default:
			break;
		}
		if (b != null) {
			b.performClick();
		}
	}

	@Override
	public void onDestroy() {
		if (pushReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushReceiver);
			pushReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The mt code chooses the action, and result carries it as its code with the message
	 * "PushMsgArrived". When isOpen is true, msgEntity is removed from the bundle so later resumes
	 * do not handle the same notification again.
	 */
	void onPushMsgArrived(Bundle bundle, boolean isOpen) {
		if (bundle.containsKey("msgEntity")) {
			Serializable obj = bundle.getSerializable("msgEntity");
			if (isOpen)
				bundle.remove("msgEntity");
			if (obj != null) {
				PushMsgBean bean = (PushMsgBean) obj;
				LogUtil.e(this.getClass().getSimpleName(),
						"==============>onPushMsgArrived: " + bean.getMt());

				BaseStatus result = new BaseStatus();
				result.setMessage("PushMsgArrived");
				result.setCode(bean.getMt());

				if (isOpen) {
					switch (bean.getMt()) {
					case 1:
						ShowTabBar(0);
						EventBus.getDefault().post(
								new DataChangeEvent(FirstPageFrag.class
										.hashCode(), result));
						break;
					case 2:
						// The badge is lit first: opening its tab then hides it.
						threeBtn_ico.setVisibility(View.VISIBLE);
						ShowTabBar(1);
						break;
					// Switches to the first tab, then shows the message list on top of it.
					case 4:
						ShowTabBar(0);
						showFragment(NewsListFrag.class);
						
						break;
					default:
						break;
					}
				} else {
					// A message received while the app is running never switches tabs; it only
					// posts events and may light the badge.
					switch (bean.getMt()) {
					case 1:
					case 3:
					case 4:
						EventBus.getDefault().post(
								new DataChangeEvent(FirstPageFrag.class
										.hashCode(), result));
						break;
					case 2:
						threeBtn_ico.setVisibility(View.VISIBLE);
						EventBus.getDefault().post(
								new DataChangeEvent(WeiboListFrag.class
										.hashCode(), result));
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// mTabs is filled only after LoadView. Re-clicking the last button, or else the first tab,
		// restores the shown fragment on every resume.
		if (mTabs != null && mTabs.size() > 0) {
			if (mLastClickBtn != null)
				mLastClickBtn.performClick();
			else
				ShowTabBar(0);
		}

		// This runs after the tab is restored, so a notification's tab switch takes effect over
		// the restored tab.
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("msgEntity")) {
			LogUtil.e(this.getClass().getSimpleName(),
					"onResume==============>onPushMsgArrived");
			onPushMsgArrived(bundle, true);
		}
	}

	/**
	 * While the list is empty, getItem returns null and tab clicks change the selection but show
	 * nothing until Reload runs again.
	 */
	public void ClearAll() {
		if (mTabs != null)
			mTabs.clear();
		mCurrentIndex = -1;
		mLastClickBtn = null;
	}

	void Reload() {
		mTabs.clear();
		if (mTabs.size() < 1) {
			// This order gives the tab indexes: 0 is FirstPageFrag, 1 is WeiboListFrag and 2 is
			// WorkLogFrag.
			mTabs.add(FirstPageFrag.class);
			mTabs.add(WeiboListFrag.class);
			mTabs.add(WorkLogFrag.class);
		}
	}

	@SuppressWarnings("unchecked")
	private Class<HoloBaseFragment<?>> getItem(int position) {
		if (mTabs != null && mTabs.size() > 0)
			return (Class<HoloBaseFragment<?>>) mTabs.get(position);
		else
			return null;
	}

	/**
	 * Buttons without a tag are ignored. Opening tabBtn2 hides the badge, which is the button that
	 * ShowTabBar(1) clicks for an mt 2 message.
	 */
	private View.OnClickListener TabBtnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			if (btn != null && btn.getTag() != null) {
				LogUtil.e(btn.getTag().toString(),
						"TabBtnOnClick==============>" + btn.getTag());
				
				if (btn.getId() == R.id.tabBtn2) {
					threeBtn_ico.setVisibility(View.GONE);
				}
				
				if (mLastClickBtn != null)
					mLastClickBtn.setSelected(false);

				Button b = (Button) btn;
				b.setSelected(true);
				mLastClickBtn = b;

				mCurrentIndex = Integer.parseInt(btn.getTag().toString());

				Class<HoloBaseFragment<?>> classz = getItem(mCurrentIndex);
				if (classz != null) {
					// Shows the tab's fragment class with no arguments.
					mToastUtil.showTabFrag(classz, null);
				}

			}
		}
	};

	/**
	 * Forwards only intents carrying msgEntity, and always with isOpen false.
	 */
	class PushMsgArrivedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("msgEntity")) {
				onPushMsgArrived(intent.getExtras(), false);
			}
		}
	};
}
