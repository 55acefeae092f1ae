/*
 * Shows a fading splash for about two seconds and starts LocationService, then opens GuidAct on
 * first start or MainAct otherwise. onCreate records startTime and messages handler after the 1.2
 * s fade. handler waits out the rest of the two seconds before switching screens.
 */
package com.syvotix.cfph.client.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.http.LocationService;
import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.ToastUtil;

public class SplashAct extends HoloBaseActivity
{
	private Handler				handler	= new Handler()
										{
											public void handleMessage(Message msg)
											{
												long time = System.currentTimeMillis();
												// Remaining wait to reach two seconds from
												// startTime: a message 1200 ms in waits 800 ms,
												// while 2500 ms in gives -500, which is clamped to
												// 0.
												time = 2000 - (time - startTime);
												// A value above 2000 means the clock reads earlier
												// than startTime, so that case also waits zero.
												if (time < 0 || time > 2000)
													time = 0;
												new Handler()
													.postDelayed(new Runnable()
													{
														public void run()
														{
															ToastUtil.startActivity(SplashAct.this, LocalCookie.getFirstStart() ? GuidAct.class : MainAct.class);
															finish();
														}
													}, time);
											};
										};
	
	long startTime = 0;
	boolean isAnimOver = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		startTime = System.currentTimeMillis();
		
		// Warns, without stopping, when storage is unavailable.
		if (!AppUtil.hasStorage(true)) {
			mToastUtil.Alert("检测到您的存储卡异常，部分功能可能受到影响！");
		}
		
		View view = View.inflate(this, R.layout.loading_splash, null);
		
		setContentView(view);
		
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1200);
		view.startAnimation(animation);

		Intent service = new Intent(this, LocationService.class);
		startService(service);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashAct.this.handler.sendEmptyMessage(0);
			}
		}, 1200);
	}
}
