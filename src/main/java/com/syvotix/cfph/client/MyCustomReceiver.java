package com.syvotix.cfph.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.model.PushMsgBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.LogUtil;

/**
 * Receives cloud push broadcasts carrying JSON in the "com.avos.avoscloud.Data" extra and turns a
 * burst of pushes into one notification. Each push bumps handMsgNum and posts a handler message
 * carrying that count, so only the newest push's message goes on. It re-posts itself one second
 * later while it sees a newer arrival, so delivery waits until a second passes with no new push.
 * The counters are static so they span receiver instances.
 */
public class MyCustomReceiver extends BroadcastReceiver {
	private static final String TAG = "MyCustomReceiver";
	/**
	 * Built from the package name when the class loads, so the application context must already be
	 * available then.
	 */
	public static final String MESSAGE_RECEIVER_ACTION = AppUtil.getAppContext()
            .getPackageName() + ".NOTICE.MESSAGE";

    Context mContext;

	private static int handMsgNum = 0;
    private static int lastMsgNum = 0;
	
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * A fixed id makes each notification replace the previous one instead of stacking.
     */
    private int notifyID = 120;
    private Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		// A message of an older push is dropped: the newest push's own message delivers the
    		// burst.
    		if (null != msg && msg.what == 110 && msg.obj != null && msg.arg1 == handMsgNum) {
    			try {
					// A newer push arrived since the last check: remember the count and look again
					// in one second.
					if (lastMsgNum < handMsgNum) {
						lastMsgNum = handMsgNum;
						Message nmsg = handler.obtainMessage();
						nmsg.what = msg.what;
						nmsg.obj = msg.obj;
						nmsg.arg1 = msg.arg1;
						handler.sendMessageDelayed(nmsg, 1000);
					} else {
						// Zero means an earlier message already delivered this burst, so queued
						// stale messages are dropped.
						if (handMsgNum != 0) {
							doMessage((PushMsgBean) msg.obj);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	};
    };
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
    	
		try {
			// Broadcasts without the push payload are ignored.
			if (intent.getExtras() == null || !intent.hasExtra("com.avos.avoscloud.Data"))
				return;
			
			LogUtil.e(TAG, "Get Broadcat====>" + intent.getExtras().getString("com.avos.avoscloud.Data"));
		    
			PushMsgBean push = JsonUtil.parseObject(intent.getExtras().getString("com.avos.avoscloud.Data"), PushMsgBean.class);
			
			// Counted before posting, so the handler sees this arrival as new.
			++handMsgNum;
			
			Message msg = handler.obtainMessage(110, handMsgNum, 0, push);
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e(TAG, "JSONException: " + e.getMessage());
		}
	}
    
    private void doMessage(PushMsgBean push) {
    	Intent broadcast = new Intent(Constants.ACTION_PUSH_ARRIVED);
    	broadcast.putExtra("msgEntity", push);
	    
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);
		// The badge number is the count of pushes in the burst, e.g. 3 pushes within a second show
		// 3.
		showNotification(handMsgNum, push.getAlert(), broadcast.getExtras());
		
		// Reset after delivery so the next push starts a new burst.
		handMsgNum = 0;
		lastMsgNum = 0;
    }

    @SuppressWarnings("deprecation")
    /**
     * 在 notification bar 上展示通知
     */
	private void showNotification(int number, String msgBody, Bundle bundle) {
        // The Notification and manager are built once per receiver instance; number and defaults
        // are overwritten on every call.
        if (mNotification == null) {
        	mNotification = new Notification(R.drawable.ic_app_icon, "您有新的消息！", System.currentTimeMillis());
        	mNotification.flags = Notification.FLAG_AUTO_CANCEL; 
        	mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
            
        int defaultSys = 0;
        // With neither sound nor vibration enabled, only the lights are used.
        if (LocalCookie.isVoiceEnabled() || LocalCookie.isVibrateEnabled()) {
        	if (LocalCookie.isVoiceEnabled()) {
        		defaultSys = defaultSys | Notification.DEFAULT_SOUND;
        	}
        	
        	if (LocalCookie.isVibrateEnabled()) {
        		defaultSys = defaultSys | Notification.DEFAULT_VIBRATE;
        	}
        } else {
        	defaultSys = Notification.DEFAULT_LIGHTS;
        }
            
        Intent resultIntent = new Intent(mContext, MainAct.class);
        if (null != bundle)
        	resultIntent.putExtras(bundle);
		// NEW_TASK is needed to start an activity from a notification; CLEAR_TOP drops anything
		// above an existing MainAct.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, AppUtil.getNid(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT); 

		mNotification.setLatestEventInfo(mContext, "您有新的消息！", msgBody, pendingIntent);
		mNotification.number = number;
		mNotification.defaults = defaultSys;
		  
		// 发出通知  
		mNotificationManager.notify(notifyID, mNotification);
    } 
}
