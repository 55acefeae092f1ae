/*
 * Sets up the cloud SDK for its China region, then initializes it with the app's id and key,
 * enables crash reports, and reads the debug flag from resources.
 */
package com.syvotix.cfph.client;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.util.LogUtil;

public class App extends MainApp {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 使用中国云服务
		AVOSCloud.useAVCloudCN();
		
		AVOSCloud.initialize(this, getString(R.string.AVOSCloud_Id),
				getString(R.string.AVOSCloud_Key));

        // 启用崩溃错误统计
        AVAnalytics.enableCrashReport(this, true);

        LogUtil.isDebug = getResources().getBoolean(R.bool.isDebug);
	}
}
