/*
 * Records a voice note into a local AMR file for as long as the button is held, while a dialog
 * shows a live volume image and the elapsed seconds. A press starts the MediaRecorder, a
 * level-polling thread and a half-second timer. A release hands the file to the listener, a slide
 * left of over 50 pixels or a cancelled gesture deletes it, and closing the dialog stops
 * recording. The touch code, both handlers and the level thread share the recorder, file name and
 * start time; the level thread reads the recorder only under the button's lock.
 */
package com.syvotix.cfph.client.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.model.FileBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import java.io.File;

/**
 * @description 录音Button
 */
public class ButtonRecord extends Button implements MediaRecorder.OnErrorListener {

    /**
     * Polls the recorder level; it is replaced on each start, and stopRecording stops and clears
     * it.
     */
    private ObtainDecibelThread thread;
    private MediaRecorder recorder;
    // 显示的音量图片，共7张，1-7
    private ImageView mVoiceImg;

    // 显示录音长度
    private TextView mTxtDuration;

    /**
     * Receives level steps 0 to 6 from the polling thread and applies them on the thread that
     * built the button, because the views must not be touched from the polling thread.
     */
    private Handler volumeHandler;
    /**
     * Path of the take in progress; while it is empty or null, finishRecord and cancelRecord do
     * nothing.
     */
    private String mFileName = null;
    /**
     * Wall-clock start in ms, the base for the shown time, the two-second minimum and the reported
     * length.
     */
    private long startTime;
    /**
     * Last whole second shown; the timer redraws only when the elapsed second passes it.
     */
    private int secDuration = 0;
    private OnRecordListener RecordListener;
    private Dialog mWindow;

    /**
     * Length cap in seconds; the timer ends the take when the count reaches it.
     */
    private static final int MAX_TIME = 120;
    /**
     * Takes shorter than this are deleted as too short.
     */
    private static final int MIN_INTERVAL_TIME = 2000;// 2s
    /**
     * Message code for the timer tick, so removeMessages drops only these.
     */
    private static final int MSG_WHAT = 1000;

    // 音量图片
    private static int[] res = {
            R.drawable.amp1,
            R.drawable.amp2,
            R.drawable.amp3,
            R.drawable.amp4,
            R.drawable.amp5,
            R.drawable.amp6,
            R.drawable.amp7
    };
    /**
     * Number of level steps, matching the entries in res; the level is scaled to 0..6 against it.
     */
    private static final int MAX_VU_SIZE = 7;

    public ButtonRecord(Context context) {
        this(context, null, -1);
    }

    public ButtonRecord(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ButtonRecord(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OnRecordListener getRecordListener() {
        return RecordListener;
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        RecordListener = recordListener;
    }

    /**
     * Builds the dialog only once, because of the null check; with a null context the dialog, the
     * handler and the views stay unset.
     */
    private void init(Context context) {
        if (mWindow == null && context != null) {
            volumeHandler = new ShowVolumeHandler();
            View mRootview = View.inflate(context, R.layout.audio_recorder, null);
            mWindow = new Dialog(context, R.style.record_dialog);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mWindow.addContentView(mRootview, params);
            // Any dismissal stops recording through stopRecording, but it leaves the file and
            // mFileName in place.
            mWindow.setOnDismissListener(onDismiss);
            mTxtDuration = (TextView) mRootview.findViewById(R.id.audio_record_duration);
            mVoiceImg = (ImageView) mRootview.findViewById(R.id.voice_amp);
        }
    }

    /**
     * X coordinate of the press.
     */
    float downX;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The action is used whole, so pointer events from a second finger fall to default.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                initDialogAndStartRecord();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                // A slide left of over 50 px cancels: down at 300 and up at 240 gives 60, so the
                // take is dropped; a slide right or no slide finishes it.
                if (downX - upX > 50) {
                    cancelRecord();
                } else {
                    finishRecord();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: the recording is dropped as on a slide left.
                cancelRecord();
                break;
            default:
                break;
        }
        // Consuming every event, starting with the down, keeps the up and cancel events coming to
        // this view.
        return true;
    }

    /**
     * The dialog is shown even if starting fails.
     */
    private void initDialogAndStartRecord() {
        this.secDuration = 0;
        startRecording();
        mWindow.show();
    }

    private void finishRecord() {
        // Nothing happens unless a take is in progress.
        if (!StringUtil.isEmpty(mFileName)) {
            stopRecording();
            // Dismissing runs stopRecording again through onDismiss; with the recorder already
            // null, that only resets the views.
            mWindow.dismiss();
            File file = new File(mFileName);
            if (!file.exists()) {
                ToastUtil.showMessage(R.string.time_too_short);
                return;
            }
            // The length comes from the clock, not from the file.
            long intervalTime = System.currentTimeMillis() - startTime;
            if (intervalTime < MIN_INTERVAL_TIME) {
                ToastUtil.showMessage(R.string.time_too_short);
                file.delete();
                return;
            }
            if (RecordListener != null) {
                FileBean fbean = new FileBean();
                fbean.setFileType(2);
                fbean.setUrl(mFileName);
                // Whole seconds, rounded down: 5300 ms gives 5.
                fbean.setSeconds((int) intervalTime / 1000);
                RecordListener.onRecordDone(fbean);
            }
            // Clearing the name ends the take, so later calls do nothing until the next press.
            mFileName = "";
        }
    }

    /**
     * Discards the take when one is in progress: it stops the recorder, closes the dialog and
     * deletes the file.
     */
    private void cancelRecord() {
        if (!StringUtil.isEmpty(mFileName)) {
            stopRecording();
            mWindow.dismiss();
            FileUtils.deleteFile(mFileName);
            mFileName = "";
            ToastUtil.showMessage("录音已经取消！");
        }
    }

    @SuppressLint("InlinedApi")
    private boolean startRecording() {
        boolean result = true;
        try {
            // Releases any recorder still open from a take that was never finished.
            stopRecording();
            recorder = new MediaRecorder();
            // MediaRecorder needs this order (source, then output format, then encoder and file,
            // then prepare before start); a step out of order throws and lands in the catch.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioChannels(1); // 设置录制的音频通道数
            recorder.setAudioEncodingBitRate(4000);
            /* 设置output format和encoding */
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The time stamp gives each take its own file.
            mFileName = AppUtil.getLocalFile("temp_voice_" + System.currentTimeMillis() + ".amr");
            recorder.setOutputFile(mFileName);
            recorder.prepare();

            // The clock starts just before recording starts, so the timer and the minimum length
            // count from here.
            startTime = System.currentTimeMillis();
            mVoiceImg.setImageResource(res[0]);
            recorder.setOnErrorListener(this);
            recorder.start();
            // The level thread starts only after start succeeds, so it never polls an unstarted
            // recorder.
            thread = new ObtainDecibelThread();
            thread.start(); // 启动线程
            mTxtDuration.setText(StringUtil.formatDuration(0, 0, 0));
            // The first tick runs at once; each tick schedules the next one 500 ms later.
            timehandler.sendEmptyMessage(MSG_WHAT);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            // Any setup failure shows an error toast and makes the method return false.
            ToastUtil.showMessage(R.string.recordError);
        }
        return result;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                // Resetting returns the recorder to idle; the stop that later fails in
                // stopRecording is caught, and the recorder is still released.
                mr.reset();
            } catch (IllegalStateException e) {
                LogUtil.e("onError", "stopRecord", e);
            } catch (Exception e) {
                LogUtil.e("onError", "stopRecord", e);
            }
        }
    }

    /**
     * Can run with nothing open: the thread and recorder are each checked for null, then the views
     * are reset.
     */
    private void stopRecording() {
        try {
            if (thread != null) {
                // The thread is asked to stop but not joined; its check under the lock keeps it
                // from reading a released recorder.
                thread.exit();
                thread = null;
            }
            // Locked with the level thread, which reads the recorder between its checks.
            synchronized (this) {
                if (recorder != null) {
                    // Unhooking the error listener keeps onError from firing during teardown.
                    recorder.setOnErrorListener(null);
                    try {
                        // stop throws after an error, a failed prepare or a very short take;
                        // the recorder is released all the same.
                        recorder.stop();
                    } catch (RuntimeException e) {
                        LogUtil.e("onError", "stopRecord", e);
                    }
                    recorder.release();
                    recorder = null;
                }
            }
            // Stops the timer, so no later tick can call finishRecord.
            timehandler.removeMessages(MSG_WHAT);
            mVoiceImg.setImageResource(res[0]);
            mTxtDuration.setText("");
            this.secDuration = 0;
        } catch (Exception e) {
            LogUtil.e("onError", "stopRecord", e);
        }
    }

    /**
     * 录音计时
     */
    @SuppressLint("HandlerLeak")
    private Handler timehandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT) {
                // 显示时间
                long intervalTime = System.currentTimeMillis() - startTime;
                // Elapsed whole seconds: 2600 ms gives 2.
                int sec = (int) intervalTime / 1000;
                // Ticking every 500 ms, the timer sees each second about twice; only the first
                // sighting redraws.
                if (sec > secDuration) {
                    secDuration = sec;
                    // 最多2分钟
                    if (secDuration == MAX_TIME) {
                        // 重置
                        secDuration = 0;
                        // At 120 seconds the take is finished and kept as if released; the return
                        // skips the reschedule, and stopRecording inside finishRecord drops any
                        // pending tick.
                        finishRecord();
                        return;
                    }
                    // The last ten seconds, 110 to 119, show in red.
                    if (secDuration < 110) {
                        mTxtDuration.setTextColor(Color.WHITE);
                    } else {
                        mTxtDuration.setTextColor(Color.RED);
                    }
                    mTxtDuration.setText(StringUtil.formatDuration(0, 0, secDuration));
                }
                // Reschedules itself until stopRecording removes the pending tick.
                timehandler.sendEmptyMessageDelayed(MSG_WHAT, 500);
            }
        }
    };

    /**
     * Called only for a take that passed the length check, with a bean holding the path and the
     * whole seconds.
     */
    public interface OnRecordListener {
        public void onRecordDone(FileBean fbean);
    }

    /**
     * Every 200 ms it reads the peak level since the last read and posts it to volumeHandler as a
     * step from 0 to 6.
     */
    private class ObtainDecibelThread extends Thread {
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // An interrupt only cuts the sleep short; only the running flag and the
                    // recorder check end the loop.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int amplitude;
                // stopRecording may have cleared the recorder during the sleep; it releases the
                // recorder only under this lock.
                synchronized (ButtonRecord.this) {
                    // Both are checked under the lock, so once stopRecording holds the lock and
                    // clears the recorder, no further read happens.
                    if (recorder == null || !running) {
                        break;
                    }
                    amplitude = recorder.getMaxAmplitude();
                }
                // A zero reading posts nothing, so the image keeps its last step.
                if (amplitude != 0) {
                    // Scales the 16-bit peak to a step: 16384 gives 16384*7/32768 = 3, the fourth
                    // image, and 32767 gives 6.
                    int vuSize = (amplitude * MAX_VU_SIZE) / 32768;
                    // Clamping keeps the index inside res for a peak of 32768 or more.
                    if (vuSize >= MAX_VU_SIZE) {
                        vuSize = MAX_VU_SIZE - 1;
                    }
                    volumeHandler.sendEmptyMessage(vuSize);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    class ShowVolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message code is the level step, used directly as the index into res.
            mVoiceImg.setImageResource(res[msg.what]);
        }
    }

    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };

    /**
     * Set on release and compared with downX.
     */
    float upX = 0;
}
