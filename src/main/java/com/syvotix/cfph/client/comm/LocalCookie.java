/*
 * Stores small app settings and the login record through LocalStorage under fixed file names, and
 * reads the signed-in user from AVUser. The login record is cached in a static field. getLoginInfo
 * reads it from "user.ini" only while the cache is null, and saveLoginInfo replaces both the cache
 * and the file. The voice and vibrate settings count as enabled until a value has been saved.
 */
package com.syvotix.cfph.client.comm;

import com.avos.avoscloud.AVUser;
import com.syvotix.cfph.client.model.WorkIndex;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

/**
 * APP用户信息全局类
 * 
 */
public class LocalCookie {
	static WorkIndex mLoginfo;
	/**
	 * 是否存在用户授权信息
	 * @return
	 */
	public static  boolean isLoginAuth() {
		boolean islogin = false;
		if (LocalCookie.getUser() != null) {
			islogin = true;
		}
		return islogin;
	}

	/**
	 * 保存登陆电话
	 * @param UserPhone
	 * @return
	 */
	public static boolean setLoginPhone(String UserPhone) {
		return LocalStorage.saveObject(UserPhone, "LoginPhone.dat");
	}

	/**
	 * 获取登陆电话
	 * @return
	 */
	public static String getLoginPhone() {
		return (String) LocalStorage.getObject("LoginPhone.dat");
	}

	/**
	 * 保存声音设置
	 * @param enable
	 * @return
	 */
	public static boolean enableVoice(boolean enable) {
		return LocalStorage.saveObject(enable, "noticeVoice.ini");
	}

/**
 * 判断是否开启声音提醒
 * @return
 */
	public static boolean isVoiceEnabled() {
		Object obj = LocalStorage.getObject("noticeVoice.ini");
		// A missing value gives true, so voice reminders stay on until enableVoice(false) is
		// stored; isVibrateEnabled follows the same rule.
		return null != obj ? (boolean) obj : true;
	}

	/**
	 * 保存震动设置
	 * @param enable
	 * @return
	 */
	public static boolean enableVibrate(boolean enable) {
		return LocalStorage.saveObject(enable, "noticeVibrate.ini");
	}

	/**
	 * 判断是否开启震动提醒
	 * @return
	 */
	public static boolean isVibrateEnabled() {
		Object obj = LocalStorage.getObject("noticeVibrate.ini");
		return null != obj ? (boolean) obj : true;
	}

	/**
	 * 保存登陆信息
	 * @param _mLoginfo
	 * @return
	 */
	public static boolean saveLoginInfo(WorkIndex _mLoginfo) {
		// The cache is cleared first so that a null argument leaves it null, yet that null is
		// still written over "user.ini".
		mLoginfo=null;
		if (null!=_mLoginfo) {
			mLoginfo= _mLoginfo;
		}else{
			LogUtil.i("==============>LocalCookie saveLoginInfo:==============>null");
		}
		return LocalStorage.saveObject(_mLoginfo, "user.ini");
	}

	public static void ClearLoginInfo() {
		// Only the memory cache is dropped; "user.ini" is untouched, so the next getLoginInfo
		// reloads the saved record.
		mLoginfo=null;
	}

	public static WorkIndex getLoginInfo() {
		if (mLoginfo==null) {
			try {
				// Any failure to read or cast the stored object lands in the catch, where
				// saveLoginInfo(null) empties both the cache and the file.
				mLoginfo=(WorkIndex) LocalStorage.getObject("user.ini");
				if (mLoginfo!=null) {
					saveLoginInfo(mLoginfo);
				}
			} catch (Exception e) {
				saveLoginInfo(null);
			}
		}
		return mLoginfo;
	}
	public static String getUserID () {
		// Callers get an empty string, not null, when no user is signed in.
		String id="";
		AVUser bean=getUser();
		if (bean!=null) {
			id=bean.getObjectId();
			
		}
		return id;
	}

	public static AVUser getUser() {
		return AVUser.getCurrentUser();
	}
	/**
	 * 首次启动客户端
	 */
	public static void setFirstStart(){
		LocalStorage.saveObject("isFirstStart", "FirstStart.ini");
	}
	/**
	 * 获取是否首次启动
	 */
	public static boolean getFirstStart(){
		String str=(String)LocalStorage.getObject("FirstStart.ini");
		// Returns true until setFirstStart has stored its non-empty marker in "FirstStart.ini".
		return StringUtil.isEmpty(str);
	}
}
