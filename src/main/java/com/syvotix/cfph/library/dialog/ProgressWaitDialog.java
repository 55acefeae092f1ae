/*
 * Spinner progress dialog that stays on screen for at least 800 ms once shown. show records the
 * time, and dismiss either closes at once or posts a delayed close on closeHandler. A later show
 * removes any close still pending.
 */
package com.syvotix.cfph.library.dialog;

import android.content.Context;
import android.os.Handler;

import com.syvotix.cfph.library.R;

import org.holoeverywhere.app.ProgressDialog;

public class ProgressWaitDialog extends ProgressDialog {
	Context mContext;

	public ProgressWaitDialog(Context context) {
		super(context);
		this.mContext = context;
		setIndeterminate(true);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void show() {
			show(R.string.action_waiting);
	}
	
	public void show(int resid){
		// A close still pending from an earlier dismiss would end this showing.
		closeHandler.removeCallbacksAndMessages(null);
		// When the dialog is already showing, the message is left as it is and showTime keeps the
		// first show's time.
		if(isShowing()){
			return ;
		}
		if(resid <= 0){
			resid=R.string.action_waiting;
		}
		String progressmsg = mContext.getString(resid);
		setMessage(progressmsg);
		showTime = System.currentTimeMillis();
		super.show();
	}
	long showTime = 0;
	final Handler closeHandler = new Handler();
	static final int waitMillis = 800;

	public void dismiss() {
		long atime = System.currentTimeMillis();
		long difftm = atime - showTime;
		// Example: a dismiss 300 ms after show gives 800 - 300 = 500 ms of delay; a dismiss after
		// 900 ms gives -100, clamped to 0 for an immediate close.
		difftm = waitMillis - difftm;
		if (difftm < 0)
			difftm = 0;
		else if (difftm > waitMillis) {
			// Only reached when showTime lies in the future, for example after the clock moves
			// back; the dialog then closes at once.
			difftm = 0;
		}
		if (difftm > 0)
			closeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (ProgressWaitDialog.super.isShowing()) {
						ProgressWaitDialog.super.dismiss();
					}
				}
			}, difftm);
		else
			super.dismiss();

	}
}
