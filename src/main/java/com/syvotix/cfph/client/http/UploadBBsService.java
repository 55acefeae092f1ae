/*
 * Runs image-and-form upload tasks on the app's shared thread pool and shows their state as
 * notifications. onStartCommand either builds a new UploadBBsThread from the intent extras or, for
 * a RetryUpload intent, takes a saved task out of ImgUploader's fail list. Each started task's
 * hash code is recorded in the static UploadThread list. stopMySelf removes a code and stops the
 * service once the list is empty. Progress arrives as ProgressChangeEvent messages on MsgHandler,
 * which passes them to NoticeMessage.
 */
package com.syvotix.cfph.client.http;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.events.ProgressChangeEvent;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadBBsService extends Service
{
	/**
	 * These are fields, so pPaths and pUrl keep the value from an earlier intent when a later
	 * intent lacks that extra.
	 */
	private int fType = -1;
	private List<String> pPaths = null;
	private String       pUrl = null;
	/**
	 * Hash codes of tasks still running; the service stops when this empties.
	 */
	private static List<Long> UploadThread = new ArrayList<Long>();
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null){
			UploadBBsThread task = null;
			if(!intent.hasExtra("RetryUpload")){
			    fType = intent.getIntExtra("formType", -1);
				if(intent.hasExtra("imgUrls")){
				    pPaths = intent.getStringArrayListExtra("imgUrls");
				    // The path list, post URL and form type are removed so the extras left over
				    // are exactly the form parameters copied into myparams.
				    intent.removeExtra("imgUrls");
				}
			    if(intent.hasExtra("postUrl")){
			    	pUrl = intent.getStringExtra("postUrl");
			    	intent.removeExtra("postUrl");
			    }
				intent.removeExtra("formType");
				Bundle extras = intent.getExtras();
				Set<String> keys = extras.keySet();  
				HashMap<String, Object> myparams = new HashMap<String, Object>();
				for (String key : keys) {  
					Object value = extras.get(key);  
					myparams.put(key, value);    
				}
				LogUtil.e(getClass().getSimpleName(), " startId: "+startId+" size: "+(pPaths == null ? 0 : pPaths.size()));
				task = new UploadBBsThread(UploadBBsService.this,myparams,pPaths,pUrl,fType,startId);
			}else{
				int threadid = intent.getIntExtra("RetryUpload", -1);
				// Only positive keys are looked up; a missing extra gives -1 and nothing starts.
				// The task is removed from the fail list so a second retry tap finds nothing to
				// run again.
				if(threadid > 0){
					Map<Integer, UploadBBsThread>	rtrylist = ImgUploader.getUpfailList();
					if(rtrylist != null && rtrylist.containsKey(threadid)){
						task = rtrylist.get(threadid);
						rtrylist.remove(threadid);
					}
				}
			}
		    if (task != null){
		    	// A duplicate code is not added twice, so one stopMySelf call clears it.
		    	long thcode = task.hashCode();
		    	// Under the lock that stopMySelf holds, so a finishing task sees this one.
		    	synchronized (this) {
		    		if (!UploadThread.contains(thcode))
		    			UploadThread.add(thcode);
		    	}
		    	MainApp.getInstance().getMultiThreadPool().execute(task);
		    }
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private NotificationManager notificationMrg = null;
	private RemoteViews contentView = null;
	private Notification notification = null;
	/**
	 * Synchronized on the service like the block in onStartCommand. The cast to Long makes this
	 * remove(Object), not remove(int index).
	 */
	public synchronized void stopMySelf(long thCode){
		if(UploadThread.size() > 0){
			UploadThread.remove((Long)thCode);
		}
		if(UploadThread.size() == 0)
			stopSelf();//全部提交完再结束service
	}
	
	@SuppressLint("HandlerLeak")
	public Handler MsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Messages without an event, or with nid 0 or below, are ignored.
			if (msg == null || msg.obj == null)
				return;
			ProgressChangeEvent event = (ProgressChangeEvent) msg.obj;
			if (event == null || event.nid <= 0)
				return;
			NoticeMessage(event.nid, event.ntitle, event.nmsg, event.plength, event.Acation_FLAG);
		}

	};

	private void NoticeMessage(final int notificationId, CharSequence ntitle, String msg, int count,int flag)
	{
		if (notificationMrg == null)
		{
			// Built once and reused for every later event; separate uploads differ only by the
			// notificationId passed to notify.
			notificationMrg = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			contentView = new RemoteViews(getPackageName(), R.layout.notification_sendbbs);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setSmallIcon(android.R.drawable.stat_sys_upload);
			builder.setWhen(System.currentTimeMillis());
			notification = builder.build();

			Intent noticIntent = new Intent(this, getClass());
			noticIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notification.contentIntent = PendingIntent.getActivity(this, 0, noticIntent, 0);
		}
		// Flags and defaults are reset on each event so bits from the previous event do not carry
		// over.
		notification.tickerText = ntitle + ":" + msg;
		notification.when = System.currentTimeMillis();
		notification.flags = 0;
		notification.defaults = 0;
		contentView.setTextViewText(R.id.n_title, ntitle);
		contentView.setTextViewText(R.id.n_text, msg);
		// bit 2: upload in progress
		if ((flag & UploadBBsThread.FLAG_ShowProcess) == 0)
		{
			// Without the show-process bit this is a final notice: it plays a sound, is dismissed
			// on tap, and hides the progress bar.
			notification.icon = R.drawable.ic_app_icon;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			contentView.setViewVisibility(R.id.n_progress, View.GONE);
		}
		else
		{
			// While uploading, the notice is ongoing and cannot be cleared; progress is capped, so
			// 130 shows as 100 of 100.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			if (count > 100)
				count = 100;
			notification.icon = android.R.drawable.stat_sys_upload;
			contentView.setViewVisibility(R.id.n_progress, View.VISIBLE);
			contentView.setProgressBar(R.id.n_progress, 100, count, false);
		}
		// bit 8: tapping the notification retries the upload
		if((flag & UploadBBsThread.FLAG_RetryUpload) == UploadBBsThread.FLAG_RetryUpload){
			// onStartCommand uses the notificationId carried here as the fail-list key, so it must
			// match the key the task was stored under with AddFailList.
			Intent noticIntent = new Intent(MainApp.getInstance(), UploadBBsService.class);
			noticIntent.putExtra("RetryUpload", notificationId);
			PendingIntent conIntent = PendingIntent.getService(UploadBBsService.this, AppUtil.getNid(), noticIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Only the content intent from this call lasts, since contentView is replaced a few
			// lines later.
			notification.setLatestEventInfo(UploadBBsService.this, ntitle, msg, conIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		notification.contentView = contentView;
		notificationMrg.notify(notificationId, notification);
		// bit 4: hide the notification after a short delay
		if ((flag & UploadBBsThread.FLAG_AutoCancel) == UploadBBsThread.FLAG_AutoCancel)
		{
			try
			{
				// Cancels this notification 2000 ms after it was shown.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						notificationMrg.cancel(notificationId);
					}
				}, 2000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
