/*
 * Phone and SMS-code login. LoadView wires the two inputs, whose text watchers keep the login
 * button disabled until the inputs look complete. doCommitAction validates the inputs and calls
 * AVUser.logInInBackground, whose callback hands the result to PostBack. On success PostBack
 * records the phone, subscribes push channels, saves the installation and broadcasts
 * ACTION_USER_LOGIN; on failure it shows a message and re-enables the inputs.
 */
package com.syvotix.cfph.client.frags;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.PushService;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

// 用户登录
public class loginFrag extends HoloBaseFragment<BaseStatus> {

	private EditText mAccount;
	private EditText mtxtVcode;
	private Button mbtnlogin;

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.user_login);

		// A caller can pass a "msgShow" argument to show an alert as soon as the fragment loads.
		if (getArguments() != null) {
			if (getArguments().containsKey("msgShow")) {
				Alert(getArguments().getString("msgShow"));
			}
		}
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null) {

			mTitleBar.setLeftButton(R.drawable.closex,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, android.view.ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, R.layout.login);

		mAccount = (EditText) v.findViewById(R.id.id_user_account);
		mtxtVcode = (EditText) v.findViewById(R.id.txtVcode);
		mbtnlogin = (Button) v.findViewById(R.id.btn_login);
		//客服电话
		aqClient.id(R.id.sys_call_txt)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number to dial is read from the view's tag in the layout.
						AppUtil.callPhone(getActivity(), v.getTag().toString());
					}
				});

		mbtnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCommitAction();
			}
		});
		// Starts disabled; only the watchers below turn it on.
		mbtnlogin.setEnabled(false);

		mAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Here the button is enabled only when the account has exactly 11 characters and
				// the code has at least 6; for example, 11 digits with a 4-character code keep it
				// off.
				if (s.length() == 11) {
					if (mtxtVcode.getText().toString().length() > 5)
						mbtnlogin.setEnabled(true);
				} else {
					mbtnlogin.setEnabled(false);
				}
			}
		});

		mtxtVcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// This watcher looks only at the code length: 6 or more characters enable the
				// button whatever the account length.
				if (s.length() > 5) {
					mbtnlogin.setEnabled(true);
				} else {
					mbtnlogin.setEnabled(false);
				}
			}
		});

		String userPhone = LocalCookie.getLoginPhone();
		// The saved phone is set after the watchers are attached, so the account watcher runs for
		// it; with an empty code the button stays disabled.
		if (!StringUtil.isEmpty(userPhone)) {
			//如果输入过就直接复制进去
			mAccount.setText(userPhone);
		}

		// 动画效果
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.login_anim);
		// setFillAfter keeps both panels at the animation's end state instead of snapping back.
		anim.setFillAfter(true);
		v.findViewById(R.id.id_login_pln).startAnimation(anim);

		anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.login_top_anim);
		anim.setFillAfter(true);
		v.findViewById(R.id.id_login_top).startAnimation(anim);

		return v;
	}

	// 点击事件
	private void doCommitAction() {

		AppUtil.hideSoftInput(getActivity());

		String phone = mAccount.getText().toString().trim();
		String smsCode = mtxtVcode.getText().toString().trim();
		// Checks run in order: empty phone, invalid phone format, empty code. Only the first
		// failure is shown, and nothing is sent.
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showMessage(R.string.login_phone);
		} else if (!StringUtil.checkPhoneNumber(phone)) {
			ToastUtil.showMessage(R.string.account_error);
		} else if (StringUtil.isEmpty(smsCode)) {
			ToastUtil.showMessage(R.string.login_pwd);
		} else {

			// Inputs and button are locked while the request is in flight so a second tap cannot
			// start another login; PostBack unlocks them on failure.
			mAccount.setEnabled(false);
			mtxtVcode.setEnabled(false);
			mbtnlogin.setEnabled(false);

			showPostDialog();
			//提交用户信息
			AVUser.logInInBackground(phone, smsCode, new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser user, AVException e) {
					// The waiting dialog is closed before PostBack, so it is gone in both
					// outcomes.
					dismissWaitingDialog();
					PostBack(user, e);
				}
			});
		}
	}

	void PostBack(AVUser avuser, AVException e) {
		if (e == null && avuser != null) {
			LocalCookie.setLoginPhone(avuser.getMobilePhoneNumber());

			// Besides two fixed channels, a channel named after the user's object id is
			// subscribed, with MainAct as the target activity for all three.
			PushService.subscribe(getActivity(), "springCare", MainAct.class);
			PushService.subscribe(getActivity(), "careUser", MainAct.class);
			PushService.subscribe(getActivity(), avuser.getObjectId(), MainAct.class);

			AVInstallation.getCurrentInstallation().saveInBackground();

			Intent i = new Intent(Constants.ACTION_USER_LOGIN);
			i.putExtra("isLogIn", true);
			getActivity().sendBroadcast(i);

		} else {

			if (e != null) {
				mbtnlogin.setEnabled(true);
				LogUtil.e(e.toString());
				// Codes 210 and 211 have their own messages; any other code is reported as a
				// network error.
				if (e.getCode() == 210) {
					ToastUtil.showMessage(R.string.login_fail_tips_210);
				} else if (e.getCode() == 211) {
					ToastUtil.showMessage(R.string.login_fail_tips_211);
				} else {
					ToastUtil.showMessage(R.string.network_error);
				}
			}
			// Only the button's re-enable depends on an exception; the text fields are re-enabled
			// on any failed result.
			mAccount.setEnabled(true);
			mtxtVcode.setEnabled(true);
		}
	}
}
