/*
 * Base activity that gives each subclass a toast helper, a title bar with a back button, analytics
 * session calls on resume and pause, and slide transitions on entry and exit. Each instance
 * registers for the app's exit broadcast in onCreate, finishes when it arrives and unregisters in
 * onDestroy, so one broadcast closes every open activity built on this class.
 */
package com.syvotix.cfph.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.AppTitleBar;

import org.holoeverywhere.app.Activity;

public class HoloBaseActivity extends Activity {

    protected AppTitleBar mTitleBar;

    int openAnimation = 1;

    /**
     * 显示右侧菜单
     */
    public void OpenRightMenu(View view) {

    }

    public AppTitleBar getTitleBar() {
        return mTitleBar;
    }

    protected ToastUtil mToastUtil;

    public ToastUtil getToastUtil() {
        return mToastUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastUtil = new ToastUtil(this);
        // The null check allows one registration per instance; onDestroy unregisters the receiver
        // and clears it.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_EXIT);
            registerReceiver(mBroadcastReceiver, filter);
        }
        // Set while the activity starts, so the entry slide replaces the default transition.
        overridePendingTransition(R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_left_exit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics library sees each visit start and end.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish, so the back key also plays the exit slide.
        finish();
    }

    /**
     * Stores nothing, and since super is not called, no view state is saved for a later restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The exit transition is set as the activity finishes; at onDestroy it would come too late.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
    }

    @Override
    protected void onDestroy() {
        // 隐藏键盘
        AppUtil.hideSoftInput(this);
        // Matches the registration in onCreate; clearing the field keeps a second pass from
        // unregistering again.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Runs once content is set, so the title bar can be found; a layout without id_titlebar
        // leaves it null.
        mTitleBar = (AppTitleBar) findViewById(R.id.id_titlebar);
        if (mTitleBar != null) {
            mTitleBar.setNewMsgShow(false);
            // The left button closes the activity with the exit slide.
            mTitleBar.setLeftButton(R.drawable.title_backbtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setAppTitle(int resId) {
        setAppTitle(getString(resId));
    }

    public void setAppTitle(String title) {
        // Empty titles are ignored, and nothing happens before content is set, while mTitleBar is
        // still null.
        if (!StringUtil.isEmpty(title) && mTitleBar != null) {
            mTitleBar.setTitle(title);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }
}
