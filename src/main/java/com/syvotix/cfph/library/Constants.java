package com.syvotix.cfph.library;

/**
 * Broadcast actions shared by the library and the app.
 */
public class Constants {
	/** 退出程序：每个 HoloBaseActivity 收到后关闭自己 */
	public static final String ACTION_EXIT = "com.syvotix.cfph.library.ACTION_EXIT";
	/** 收到推送消息 */
	public static final String ACTION_PUSH_ARRIVED = "com.syvotix.cfph.library.ACTION_PUSH_ARRIVED";
	/** 用户登录（带 "isLogIn"）或登出 */
	public static final String ACTION_USER_LOGIN = "com.syvotix.cfph.library.ACTION_USER_LOGIN";
}
