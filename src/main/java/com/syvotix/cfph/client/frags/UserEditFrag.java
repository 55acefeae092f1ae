/*
 * Edits the signed-in user's profile. LoadView copies address, phone, Chinese name, birthday and
 * sex from getCurrentUser() into the user_detail layout. The age label opens a date picker whose
 * choice is kept in dataSelect as a yyyy-MM-dd string. The title bar's done button runs
 * doCommitAction, which writes the fields back onto the same user object and saves it in the
 * background. The screen closes only when that save succeeds.
 */
package com.syvotix.cfph.client.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.model.LoverBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

// 基本信息
public class UserEditFrag extends HoloBaseFragment<LoverBean> {

	/**
	 * Chosen birthday as yyyy-MM-dd; it is the one value shared by the picker callback, setTime,
	 * the age label and the commit.
	 */
	private String dataSelect;
	String userAddr;
	private DatePickerDialog mDatePickerDialog;
	private TextView mUsrBirth;

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.loverEdit);
		mLayout_View_main = R.layout.user_detail;
	}

	DatePickerDialog.OnDateSetListener dataSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// calendar.set takes a zero-based month, so year 1990, monthOfYear 4 and day 12 are
			// stored as "1990-05-12"; setTime reads Calendar.MONTH back, so the picker gets the
			// same zero-based value.
			calendar.set(year, monthOfYear, dayOfMonth);
			dataSelect = TimeUtil.formatDate(calendar.getTime(), "yyyy-MM-dd");
			mUsrBirth.setText(TimeUtil.getAge(dataSelect));
		}
	};

	/**
	 * Moves the picker to the given yyyy-MM-dd date so reopening it starts at the saved birthday;
	 * an empty string leaves the picker where it was.
	 */
	private void setTime(String birthday) {

		if (!StringUtil.isEmpty(birthday)) {

			long time = TimeUtil.converBirthday(birthday);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			int year = calendar.get(Calendar.YEAR);

			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			mDatePickerDialog.setDate(year, month, day);
		}
	}

	@Override
	public View LoadView(LayoutInflater inflater, android.view.ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, layout);

		mUsrBirth = (TextView) v.findViewById(R.id.txt_age);

		// The dialog is built once per fragment instance and reused when the view is recreated. It
		// starts at 1982-01-01 and allows years from 1900 to last year, so the current year cannot
		// be picked.
		if (mDatePickerDialog == null) {
			Calendar calendar = Calendar.getInstance();

			int endYear = calendar.get(Calendar.YEAR);
			mDatePickerDialog = DatePickerDialog.newInstance(dataSet, 1982, 0,
					1);
			mDatePickerDialog.setYearRange(1900, endYear - 1);
		}
		mUsrBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!StringUtil.isEmpty(dataSelect)) {
					setTime(dataSelect);
				}
				mDatePickerDialog.show(getFragmentManager());
			}
		});
		// Fields are filled only for a signed-in user that has an object id; otherwise the layout
		// keeps its defaults and aqClient is not re-pointed at this view here.
		if (getCurrentUser() != null && !StringUtil.isEmpty(getCurrentUser().getObjectId())) {

			if (getCurrentUser().containsKey("birthDay")) {

				dataSelect = TimeUtil.formatDate(getCurrentUser().getDate(
						"birthDay"), "yyyy-MM-dd");

				setTime(dataSelect);
			}

			aqClient.recycle(v);

			aqClient.id(R.id.txt_userAddr).text(getCurrentUser()
					.getString("addr"));

			aqClient.id(R.id.txt_phone).text(getCurrentUser()
					.getMobilePhoneNumber());

			aqClient.id(R.id.txt_chineseName).text(getCurrentUser()
					.getString("chineseName"));

			mUsrBirth.setText(TimeUtil.getAge(dataSelect));

			// A user without a stored sex gets radio0; stored values 1 and 0 map to radio1 and
			// radio2, and any other value leaves all three unchecked.
			if (!getCurrentUser().containsKey("sex")) {
				aqClient.id(R.id.radio0).checked(true);
			} else if (getCurrentUser().getInt("sex") == 1) {
				aqClient.id(R.id.radio1).checked(true);
			} else if (getCurrentUser().getInt("sex") == 0) {
				aqClient.id(R.id.radio2).checked(true);
			}
		}
		return v;
	}

	@Override
	public void setTitle() {
		super.setTitle();
		if (mTitleBar != null) {

			mTitleBar.setOKBtnClickListener("完成", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doCommitAction();
				}
			});
			mTitleBar.setLeftButton(R.drawable.closex, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}
	}

	private void doCommitAction() {
		AppUtil.hideSoftInput(getActivity());

		// Re-points aqClient at convertView so the reads below see the current field text.
		aqClient.recycle(convertView);

		userAddr = aqClient.id(R.id.txt_userAddr).getText().toString().trim();

		String chineseName = aqClient.id(R.id.txt_chineseName).getText()
				.toString().trim();

		// An empty name, date or address keeps whatever the user already had, because those keys
		// are written only when non-empty.
		if (!StringUtil.isEmpty(chineseName)) {
			getCurrentUser().put("chineseName", chineseName);
		}

		if (!StringUtil.isEmpty(dataSelect)) {
			getCurrentUser().put("birthDay",
					TimeUtil.parseDate(dataSelect, "yyyy-MM-dd"));
		}

		// Sex is cleared first, so if neither radio1 nor radio2 is checked (for example radio0)
		// the saved value is null.
		getCurrentUser().put("sex", null);

		if (aqClient.id(R.id.radio1).isChecked()) {
			getCurrentUser().put("sex", 1);
		} else if (aqClient.id(R.id.radio2).isChecked()) {
			getCurrentUser().put("sex", 0);
		}
		if (!StringUtil.isEmpty(userAddr)) {
			getCurrentUser().put("addr", userAddr);
		}

		getCurrentUser().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				// On failure the screen stays open, the edits stay on the in-memory user object,
				// and the error code is shown.
				if (e != null) {
					LogUtil.e("AVException ================>" + e);
					ToastUtil.showMessage("编辑个人资料失败！错误码(" + e.getCode() + ")");
				} else {
					onBackPressed();
				}
			}
		});
	}

}
