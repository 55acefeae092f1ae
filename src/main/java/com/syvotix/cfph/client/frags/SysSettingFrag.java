/*
 * Settings screen: LoadView inflates the sys_setting layout, fills the version label, loads the
 * sound and vibration toggles from LocalCookie and routes each bound row's click to the single
 * onClickListener. That listener switches on the view id to open sub-fragments, the app store
 * page, the update check or the logout prompt. Rows that need a signed-in user are guarded by
 * getCurrentUser(): once when the view is built for the logout row, and on every click for the
 * password row.
 */
package com.syvotix.cfph.client.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.frags.WebViewFrag;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

//系统设置
public class SysSettingFrag extends HoloBaseFragment<BaseStatus> {

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.setting);
	}

	/**
	 * One handler for every row bound in LoadView; the case is picked by the clicked view's id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_qrcode: {

				showFragment(QrcodeFrag.class);
 
				break;
			}
			case R.id.set_openMaket: {

				// Builds a store details link from the running package name, so the store opens
				// this app's own page.
				String mAddress = "market://details?id="
						+ AppUtil.getAppContext().getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(mAddress));
				startActivity(marketIntent);
				break;
			}
			case R.id.set_newpwd: {
				// Without a signed-in user the click does nothing and no message is shown.
				if (getCurrentUser() != null) {
					showFragment(login_resetpwdFrag.class);
				}
				break;
			}
			case R.id.set_version: {

				ToastUtil.showMessage(R.string.check_update);
				AppUtil.checkUpdate(getActivity(), null);
				break;
			}

			case R.id.set_about:
			case R.id.set_phxy:

				// The detail id is read from the row's tag rather than from code, so both rows
				// share this branch and differ only in tag and title.
				String id = v.getTag().toString();

				String title = getString(R.string.set_about);

				if (v.getId() == R.id.set_phxy) {
					title = getString(R.string.fp_txt_phxy);
				}

				Bundle bundle = new Bundle();
				bundle.putString("_title", title);
				bundle.putString("_url", HttpUrl.GetDetailInfo(id));

				showFragment(WebViewFrag.class, bundle);

				break;
			case R.id.set_login_out: {
				// Only the confirm callback sends ACTION_USER_LOGIN with loginShow set; this
				// fragment does not sign the user out itself.
				Confirm(R.string.logout_ask, new ToastUtil.OnDailogClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent i = new Intent(Constants.ACTION_USER_LOGIN);
						i.putExtra("loginShow", true);
						getActivity().sendBroadcast(i);
					}
				});
				break;
			}
			}
		}
	};

	@Override
	public View LoadView(LayoutInflater inflater, android.view.ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, R.layout.sys_setting);

		// Points aqClient at the freshly inflated view so the id lookups below search it.
		aqClient.recycle(v);

		aqClient.id(R.id.set_version_txt).text("当前版本 "
				+ AppUtil.getVerName());

		aqClient.id(R.id.set_newpwd).clicked(onClickListener);
		aqClient.id(R.id.set_version).clicked(onClickListener);
		aqClient.id(R.id.set_openMaket).clicked(onClickListener);

		ToggleButton voice_btn = (ToggleButton) v
				.findViewById(R.id.set_notice_voice_btn);

		ToggleButton vibrator_btn = (ToggleButton) v
				.findViewById(R.id.set_notice_vibrator_btn);

		// Initial states are set before the listeners are attached, so restoring them does not
		// write back to LocalCookie.
		voice_btn.setChecked(LocalCookie.isVoiceEnabled());
		vibrator_btn.setChecked(LocalCookie.isVibrateEnabled());

		voice_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LocalCookie.enableVoice(isChecked);
					}
				});

		vibrator_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalCookie.enableVibrate(isChecked);
			}
		});

		// The logout row is shown and wired only when a user is signed in at view creation;
		// otherwise it is removed from the layout.
		if (getCurrentUser() != null) {
			aqClient.id(R.id.set_login_out).visible()
					.clicked(onClickListener);
		} else {
			aqClient.id(R.id.set_login_out).gone();
		}

		aqClient.id(R.id.set_about).clicked(onClickListener);
		aqClient.id(R.id.set_phxy).clicked(onClickListener);

		aqClient.id(R.id.set_qrcode).clicked(onClickListener);

		return v;
	}
}
