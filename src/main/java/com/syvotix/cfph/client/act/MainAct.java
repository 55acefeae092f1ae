/*
 * Hosts the app's fragments and switches them between the login screen and the main tabs, based on
 * the locally stored user. onCreate registers UserLogInReceiver for the login broadcast, checks
 * for updates and calls initView. initView sets the layout and the ToastUtil that doLogInAction
 * uses to show fragments. Login and logout broadcasts reach doLogInAction or doLogoutAction
 * through the receiver, which is unregistered in onDestroy. A push opened from a notification
 * arrives through onNewIntent and reopens the main tabs with the push in the extras.
 */
package com.syvotix.cfph.client.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.PushService;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.frags.FirstPageFrag;
import com.syvotix.cfph.client.frags.MainTabFrag;
import com.syvotix.cfph.client.frags.loginFrag;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 登录、登出、系统初始化
 */
public class MainAct extends HoloBaseActivity {

	private UserLogInReceiver logInReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.e(getClass().getSimpleName(), "==============>onCreate==============>");
		super.onCreate(savedInstanceState);
		
		if (logInReceiver == null) {
			logInReceiver = new UserLogInReceiver();
			IntentFilter filter = new IntentFilter(Constants.ACTION_USER_LOGIN);
		    registerReceiver(logInReceiver, filter);
		}
			
		AppUtil.checkUpdate(this, new Handler());
		
		initView(getIntent());
	}
	
	protected void initView(Intent intent) {
		setContentView(R.layout.home_view);
		// mToastUtil must exist before doLogInAction, which shows fragments through it.
		mToastUtil = new ToastUtil(this, R.id.main_content, R.id.tab_content);
		
		doLogInAction(intent);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		LogUtil.e(getClass().getSimpleName(), "==============>onNewIntent==============>");
		super.onNewIntent(intent);
		
		// Only intents carrying a pushed message under the msgEntity key restart the main tabs.
		if (intent != null && intent.hasExtra("msgEntity")) {
			mToastUtil.showFirstFrag(MainTabFrag.class, intent.getExtras());
		}
	}

	@Override
	public void onDestroy() {
		if (logInReceiver != null) {
			unregisterReceiver(logInReceiver);
			logInReceiver = null;
		}
		
		super.onDestroy();
	}
	
	protected void doLogoutAction(Intent intent) {
		// 取消订阅
		PushService.unsubscribe(this, "springCare");
		PushService.unsubscribe(this, "careUser");
		if (!StringUtil.isEmpty(LocalCookie.getUserID())) {
			PushService.unsubscribe(this, LocalCookie.getUserID());
			
			// careType is read before it is cleared below, so its channel can still be
			// unsubscribed.
			String careTypeStr = LocalStorage.getCookie("careType");
			if (!StringUtil.isEmpty(careTypeStr)) {
				PushService.unsubscribe(this, careTypeStr);
			}
		}
		
		AVInstallation.getCurrentInstallation().saveInBackground();
		
		// 退出时登出
		LocalCookie.saveLoginInfo(null);
		LocalStorage.setCookie("productId", "");
		LocalStorage.setCookie("cityId", "");
		LocalStorage.setCookie("careType", "");
		LocalStorage.saveObject(null, "weibo_Lover");

		AVUser.logOut();
		
		RemoveMainFrag();
		// A loginShow extra, set when a disabled account is logged out, opens the login fragment
		// with the intent's extras; otherwise a logout toast is shown.
		if (intent.hasExtra("loginShow"))
			mToastUtil.showFirstFrag(loginFrag.class, intent.getExtras());
		else
			ToastUtil.showMessage(R.string.logout_success);
	}
	
	void refureshUI() {
		if (mTitleBar != null) {
			mTitleBar.setLeftBtnShow(false);
			mTitleBar.setRightBtnShow(false);
		}
	}
	
	protected void doLogInAction(Intent intent) {
		Bundle args = null;
		if (intent != null)
			args = intent.getExtras();
		
		AVUser user = LocalCookie.getUser();
		if (user != null) {
			// A user stored locally with status false is logged out at once; otherwise the main
			// tabs show right away while the server's status is checked in the background.
			if (user.containsKey("status") && !user.getBoolean("status")) {
				Intent logoutIntent = new Intent();
				logoutIntent.putExtra("loginShow", "true");
				logoutIntent.putExtra("msgShow", "您的账号已被禁用,请联系客服!");
				doLogoutAction(logoutIntent);
			} else {
				AVQuery<AVUser> query = AVUser.getQuery();
				Collection<String> keys = new ArrayList<String>();
				keys.add("status");
				query.selectKeys(keys);
				query.getInBackground(user.getObjectId(), new GetCallback<AVUser>() {
					public void done(AVUser user, AVException e) {
						// A false status from the server triggers the same logout as the local
						// check, so a disabled account is removed even after the tabs are shown.
						if (e == null && user != null) {
							if (user != null && !user.getBoolean("status")) {
								Intent logoutIntent = new Intent();
								logoutIntent.putExtra("loginShow", "true");
								logoutIntent.putExtra("msgShow", "您的账号已被禁用,请联系客服!");
								doLogoutAction(logoutIntent);
							}
						} else {
							LogUtil.e("AVUser getInBackground===============>" + (e != null ? e.getCode() : "") + " " + e);
						}
					}
				});
				
				refureshUI();
				mToastUtil.ClearFragments();
				mToastUtil.showFirstFrag(MainTabFrag.class, args);
			}
		} else {
			// With no stored user the login fragment is shown, carrying any extras of the incoming
			// intent.
			mToastUtil.showFirstFrag(loginFrag.class, args);
		}
	}
	
	/**
	 * Tears down the main tab fragment tagged FirstFrag. It clears MainTabFrag's contents, removes
	 * the FirstPageFrag tab fragment, clears ToastUtil's fragment list, then removes FirstFrag in
	 * its own transaction. commitAllowingStateLoss lets this run even after the activity state is
	 * saved, such as from a broadcast.
	 */
	protected void RemoveMainFrag() {
		HoloBaseFragment<?> fragment = (HoloBaseFragment<?>) getSupportFragmentManager().findFragmentByTag("FirstFrag");
		if(fragment!=null){
			if (fragment instanceof MainTabFrag) {
				((MainTabFrag) fragment).ClearAll();
			}
			
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			FirstPageFrag frm = (FirstPageFrag) getSupportFragmentManager().findFragmentByTag("tab_com.syvotix.cfph.client.frags.FirstPageFrag");
			if (frm != null) {
				trans.remove(frm);
				trans.commitAllowingStateLoss();
			}
			
			mToastUtil.ClearFragments();
			
			trans = getSupportFragmentManager().beginTransaction();
			trans.remove(fragment);
			trans.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Guards onBackPressed against re-entry while mToastUtil handles a back press; it is reset
	 * afterwards, even when that call throws.
	 */
	boolean isAreadyClicked = false;
	@Override
	public void onBackPressed() {
		LogUtil.e("MainAct onBackPressed===============>");
		if (isAreadyClicked)
			return;
		
		isAreadyClicked = true;
		try {
			mToastUtil.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isAreadyClicked = false;
	}
	
	class UserLogInReceiver extends BroadcastReceiver
	{
		@Override  
		public void onReceive(Context context, Intent intent)
		{  
			// A broadcast with the isLogIn extra re-runs the login flow from the stored user; any
			// other ACTION_USER_LOGIN broadcast logs out using its own extras.
			if (intent.hasExtra("isLogIn")) {
				doLogInAction(null);
			} else {
				doLogoutAction(intent);
			}
	    }  
	}
}
