/*
 * Edits an existing lover record or creates a new one, then saves it to the server. Fragment_Load
 * reads the record and the calling page's code from the arguments. LoadView fills the form for a
 * record that has an id, and opens a date picker from the age field; the picker's listener stores
 * the chosen day in dataSelect. The title bar's OK button runs doCommitAction, which copies the
 * form into both the request map and mEntityBean and posts it with request code 101. PostBack
 * handles a successful reply by broadcasting DataChangeEvents and going back.
 */
package com.syvotix.cfph.client.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.LoverBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;

public class LoverEditFrag extends HoloBaseFragment<LoverBean> {

	private TextView mUsrBirth;
	String userAddr;
	private DatePickerDialog mDatePickerDialog;

	private String dataSelect;
	private int fromPageCode;

	/**
	 * Months are zero-based here, as Calendar expects, so picking year 1990, month 0, day 15
	 * stores "1990-01-15". That string in dataSelect is the only birthday source at commit, while
	 * the field shows the age computed from it rather than the date.
	 */
	DatePickerDialog.OnDateSetListener dataSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {

			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			dataSelect = TimeUtil.formatDate(calendar.getTime(), "yyyy-MM-dd");
			mUsrBirth.setText(TimeUtil.getAge(dataSelect));
		}
	};

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.loverEdit);
		mLayout_View_main = R.layout.lover_detail;
		// fromPageCode is read for a new record too; without it the code stays 0.
		fromPageCode = getArguments().getInt("fromPageCode", 0);
		if (getArguments().containsKey("_object")) {
			mEntityBean = (LoverBean) getArguments().getSerializable("_object");

		}
	}

	/**
	 * Turns a stored birthday string into millis and presets the picker to that day. An empty
	 * string leaves the picker where it was. mDatePickerDialog must already exist, so this is only
	 * safe to call from LoadView onward.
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
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		View v = super.LoadView(inflater, container, layout);
		mUsrBirth = (TextView) v.findViewById(R.id.txt_age);
		// The dialog outlives view recreation and is built only once, opening on 1 Jan 1960. Its
		// year range stops one year before the current one, so the current year cannot be picked.
		if (mDatePickerDialog == null) {
			Calendar calendar = Calendar.getInstance();
			final int endYear = calendar.get(Calendar.YEAR);
			mDatePickerDialog = DatePickerDialog.newInstance(dataSet, 1960, 0,
					1);
			mDatePickerDialog.setYearRange(1900, endYear - 1);
		}

		mUsrBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-seeds the picker with the last chosen date, so reopening it starts there and
				// not at the default.
				if (!StringUtil.isEmpty(dataSelect)) {
					setTime(dataSelect);
				}
				mDatePickerDialog.show(getFragmentManager());
			}
		});

		// Only a bean with a non-empty id counts as an existing record. Seeding dataSelect from it
		// means a commit without touching the picker still sends the stored birthday.
		if (mEntityBean != null && !StringUtil.isEmpty(mEntityBean.getId())) {
			dataSelect = mEntityBean.getBirthDay();
			setTime(dataSelect);
			aqClient.recycle(v);
			aqClient.id(R.id.txt_userAddr).text(mEntityBean.getAddr());
			aqClient.id(R.id.txt_nickName).text(mEntityBean.getNickname());
			aqClient.id(R.id.txt_chinseName).text(mEntityBean.getName());
			mUsrBirth.setText(mEntityBean.getAge());
			if (mEntityBean.getHeight() > 0)
				aqClient.id(R.id.txt_height).text(
						String.valueOf(mEntityBean.getHeight()));
			aqClient.id(R.id.txt_phone).text(mEntityBean.getPhone());
			// An empty sex selects radio0. A value other than the two known strings leaves every
			// radio button as it was.
			if (StringUtil.isEmpty(mEntityBean.getSex())) {
				aqClient.id(R.id.radio0).checked(true);
			} else if (mEntityBean.getSex().equals("男")) {
				aqClient.id(R.id.radio1).checked(true);
			} else if (mEntityBean.getSex().equals("女")) {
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
			mTitleBar.setLeftButton(R.drawable.closex,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
		}
	}

	private void doCommitAction() {
		AppUtil.hideSoftInput(getActivity());
		aqClient.recycle(convertView);
		userAddr = aqClient.id(R.id.txt_userAddr).getText().toString().trim();
		String chinseName = aqClient.id(R.id.txt_chinseName).getText()
				.toString().trim();
		String phone = aqClient.id(R.id.txt_phone).getText().toString().trim();
		String heightStr = aqClient.id(R.id.txt_height).getText().toString()
				.trim();

		// Address is the only required field; the name, phone and height may be empty.
		if (StringUtil.isEmpty(userAddr)) {
			ToastUtil.showMessage("请输入地址！");
			return;
		}

		if (null == mEntityBean) {
			mEntityBean = new LoverBean();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (!StringUtil.isEmpty(dataSelect)) {
			params.put("birthDay", dataSelect);
			mEntityBean.setBirthDay(dataSelect);
			mEntityBean.setAge(TimeUtil.getAge(dataSelect));
		}
		// Sex defaults to null in the request and "" in the bean. radio1 maps to 1 with "男" and
		// radio2 maps to 0 with "女".
		params.put("sex", null);
		mEntityBean.setSex("");
		if (aqClient.id(R.id.radio1).isChecked()) {
			params.put("sex", 1);
			mEntityBean.setSex("男");
		} else if (aqClient.id(R.id.radio2).isChecked()) {
			params.put("sex", 0);
			mEntityBean.setSex("女");
		}
		params.put("phone", phone);
		params.put("name", chinseName);
		// Height is sent only when typed in; an empty field leaves the bean's previous height in
		// place.
		if (!StringUtil.isEmpty(heightStr)) {
			params.put("height", Integer.parseInt(heightStr));
			mEntityBean.setHeight(Integer.parseInt(heightStr));
		}
		params.put("addr", userAddr);

		mEntityBean.setPhone(phone);
		mEntityBean.setName(chinseName);
		mEntityBean.setAddr(userAddr);

		if (mEntityBean != null) {
			// For a new record the id is empty, so loverId goes out without a value. relationId is
			// added only when the bean has one.
			params.put("loverId", mEntityBean.getId());
			if (!StringUtil.isEmpty(mEntityBean.getRelationId())) {
				params.put("relationId", mEntityBean.getRelationId());
			}
		}

		PostData(params, HttpUrl.loverSave, 101);

	}

	@Override
	protected void PostBack(BaseStatus bean, int requestCode) {
		// A failed reply, or any other request code, does nothing and leaves the form open.
		if (bean.getState() && requestCode == 101) {
			// For a new record, the server's reply message is taken as the new id before the bean
			// is handed on.
			if (mEntityBean != null && StringUtil.isEmpty(mEntityBean.getId())) {
				mEntityBean.setId(bean.getMessage());
			}
			bean.setReturnObject(mEntityBean);
			// One event goes to the page that opened this editor (0 if none was given), and a
			// second goes to FirstPageFrag.
			EventBus.getDefault().post(new DataChangeEvent(fromPageCode, bean));
			EventBus.getDefault()
					.post(new DataChangeEvent(FirstPageFrag.class.hashCode(),
							bean));

			onBackPressed();
		}
	}
}
