/*
 * Lets a signed-in user change their password. LoadView inflates the form and wires the submit
 * button to doCommitAction. doCommitAction checks the three fields locally before any network
 * call. If they pass, it logs in again through AVUser with the stored login phone and the old
 * password, and only asks for the password update after that login succeeds. The fields and the
 * button stay disabled while the calls run and are enabled again when the failed login or the
 * update finishes.
 */
package com.syvotix.cfph.client.frags;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import org.holoeverywhere.LayoutInflater;

public class login_resetpwdFrag extends HoloBaseFragment<BaseStatus> {
	
	/**
	 * 旧密码
	 */
	private EditText mPwdOld;
	/**
	 * 新密码
	 */
	private EditText mPwdNew;
	/**
	 * 确认密码
	 */
	private EditText		mPwdConf;
	/**
	 * 提交按钮
	 */
	private Button		    mBtnSubmit;

	@Override
	protected void Fragment_Load()
	{
		mTitle = getString(R.string.modify_passwd);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout)
	{
		// The layout argument is ignored, and this fragment always inflates login_resetpwd.
		View view = super.LoadView(inflater, container, R.layout.login_resetpwd);
		mPwdOld = (EditText) view.findViewById(R.id.id_et_oldpassword);
		mPwdNew = (EditText) view.findViewById(R.id.id_et_password);
		mPwdConf = (EditText) view.findViewById(R.id.id_et_confirm_password);
		mBtnSubmit = (Button) view.findViewById(R.id.id_btn_modify_pwd);
		mBtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doCommitAction();
			}
		});
		return view;
	}
	
	private void doCommitAction(){
	    AppUtil.hideSoftInput(getActivity());
		// Values are trimmed, so leading or trailing spaces never become part of a password, and a
		// field holding only spaces counts as empty.
		final String oldPwd = mPwdOld.getText().toString().trim();
		final String newPwd = mPwdNew.getText().toString().trim();
		String rePwd = mPwdConf.getText().toString().trim();
		// Checks run in this order and stop at the first failure with a single toast: old password
		// empty, new password empty, new password shorter than 6 characters ("abc12" has 5 and is
		// rejected), confirmation empty, then new and confirmation different.
		if (StringUtil.isEmpty(oldPwd)) {
			ToastUtil.showMessage(R.string.input_org_pwd);
		}else if (StringUtil.isEmpty(newPwd)) {
			ToastUtil.showMessage(R.string.input_new_pwd);
		}else if(newPwd.length() < 6){
			ToastUtil.showMessage("新密码长度不能小于6位!");
		}else if(StringUtil.isEmpty(rePwd)){
			ToastUtil.showMessage(R.string.comfirm_new_pwd);
		}else if(!TextUtils.equals(newPwd, rePwd)){
			ToastUtil.showMessage(R.string.pwd_difference);
		}else {
			// Disabling every input and the button blocks a second submit while the requests are
			// in flight.
			mPwdOld.setEnabled(false);
			mPwdNew.setEnabled(false);
			mPwdConf.setEnabled(false);
			mBtnSubmit.setEnabled(false);
			// Logging in with the old password checks it before the update, and any login error is
			// shown as a wrong old password whatever its real cause.
			AVUser.logInInBackground(LocalCookie.getLoginPhone(),oldPwd,new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser user, AVException loginError) {
					if (loginError == null) {
						user.updatePasswordInBackground(oldPwd, newPwd, new UpdatePasswordCallback() {
							@Override
							public void done(AVException updateError) {
								mPwdNew.setEnabled(true);
								mPwdOld.setEnabled(true);
								mPwdConf.setEnabled(true);
								mBtnSubmit.setEnabled(true);
								if (updateError == null) {
									ToastUtil.showMessage(R.string.reset_passwd_ok);
									// After a successful change the fragment is left through back
									// navigation.
									onBackPressed();
								}else {
									ToastUtil.showMessage(updateError.getLocalizedMessage());
								}
							}
						});
					}else {
						mPwdNew.setEnabled(true);
						mPwdOld.setEnabled(true);
						mPwdConf.setEnabled(true);
						mBtnSubmit.setEnabled(true);
						ToastUtil.showMessage("旧密码输入错误,请重新输入!");
					}
				}
			});
		}
	}
	
}
