/*
 * Work-log list that reuses WeiboListFrag's loading and item binding. It swaps in the work-log
 * URL, item and header layouts and empty image, and adds a date column to each row before handing
 * the row to BindItem.
 */
package com.syvotix.cfph.client.frags;

import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.model.WeiboBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;

//工作记录
public class WorkLogFrag extends WeiboListFrag {

	@Override
	protected void Fragment_Load() {
		super.Fragment_Load();
		mTitle = getString(R.string.workLog);
		mApiUrl = HttpUrl.getWorkLogList;
		mLayout_View_item = R.layout.worklog_list_item;
		mDataEmptyImgId = R.drawable.worklog_empty;

		mLayout_View_head = R.layout.worklog_head;

		currentHashCode = getClass().hashCode();
	}

	@Override
	public View BindItemView(final int position, View itemView, ViewGroup parent) {

		final WeiboBean bean = mEntityBean;
		// Both labels are hidden first because item views are reused; a row without a date must
		// not show the previous row's text.
		aqClient.id(R.id.ct_time_txt).gone();
		aqClient.id(R.id.ct_time2_txt).gone();
		if (!StringUtil.isEmpty(bean.DateTime)) {

			// A date with a slash after its first character is split by ConvertMonthTimeStr into
			// two labels; any other non-empty text goes whole into the first label.
			if (bean.DateTime.indexOf("/") > 0) {

				String[] strArr = TimeUtil.ConvertMonthTimeStr(bean.DateTime);
				if (strArr != null && strArr.length > 1) {

					aqClient.id(R.id.ct_time_txt).text(strArr[0])
							.visible();
					aqClient.id(R.id.ct_time2_txt).text(strArr[1])
							.visible();
				}

			} else {
				aqClient.id(R.id.ct_time_txt).text(bean.DateTime)
						.visible();
			}
		}

		// 导入item
		BindItem(position, itemView, bean);

		return itemView;
	}

}
