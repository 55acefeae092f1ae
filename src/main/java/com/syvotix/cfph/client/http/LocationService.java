/*
 * Background service that, while a user ID is stored, asks for a location fix every 30 minutes and
 * posts the user ID, longitude, latitude and address to updateLocation. The first start command
 * creates the handler, the locator and its listener, then posts the repeating runnable. Later
 * start commands find handler already set and add nothing, so only one loop runs. Binding is not
 * supported.
 */
package com.syvotix.cfph.client.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service
{
	private Handler  handler;
	private AppUtil  apploc;
	private Runnable runnable = new Runnable()
	{
        public void run() {  
        	LogUtil.e(getClass().getSimpleName(), "==============> runnable");
        	if(!StringUtil.isEmpty(LocalCookie.getUserID()))
    			apploc.StartLocation();
            // Reposts itself every 30*60*1000 = 1,800,000 ms even with no user logged in, so the
            // loop keeps going and resumes sending once a user ID appears.
            handler.postDelayed(this, 30*60*1000);
        }
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtil.e(getClass().getSimpleName(), "==============> onStartCommand");
		if(handler == null){
			handler = new Handler();
			apploc = new AppUtil();
			apploc.setLocationListener(new AppUtil.OnLocationListener(){
				@Override
				public void onLocationDone(BDLocation location) {
					// The user ID is checked again because it may be cleared between the location
					// request and its result.
					if(location != null && !StringUtil.isEmpty(LocalCookie.getUserID())){
						LogUtil.e(getClass().getSimpleName(), "==============> location ok");
						Map<String, Object> params = new HashMap<String, Object>();
					    params.put("id", LocalCookie.getUserID());		
					    params.put("longitude", location.getLongitude());//经度
					    params.put("latitude", location.getLatitude());//纬度
					    params.put("addr", location.getAddrStr());//地址
						// The server reply is not used, and failures are only logged.
						AqClient.with(getBaseContext()).post(HttpUrl.updateLocation, params, new IAqCallBack<BaseStatus>() {
							@Override
							public void onHttpStarted() {
							}
							@Override
							public void onHttpSuccess(BaseStatus result) {
							}
							@Override
							public void onHttpFailure(Exception e) {
								LogUtil.e(getClass().getSimpleName(), "==============> onHttpFailure"+e);
							}
						});
					}
				}
			});
			handler.post(runnable);
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
