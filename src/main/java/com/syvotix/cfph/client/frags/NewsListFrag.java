/*
 * Lists the user's messages. Fragment_Load gives the base list fragment its title, endpoint and
 * row layout, and BindItemView fills each row with the title and the formatted creation time.
 * Tapping a row opens that message's detail URL in WebViewFrag.
 */
package com.syvotix.cfph.client.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.client.model.NewsBean;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.frags.WebViewFrag;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.TimeUtil;

/**
 * 我的消息列表
 * 
 */
public class NewsListFrag extends
		ListViewBaseFragment<IListEntity<NewsBean>, NewsBean> {

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.my_message);
		mApiUrl = HttpUrl.getNewsList;
		mLayout_View_item = R.layout.new_list_item;
	}

	@Override
	public View BindItemView(int position, View itemView, ViewGroup parent) {

		// Captured in a final local, so the click listener keeps the bean that was current when
		// this row was bound.
		final NewsBean bean = mEntityBean;

		aqClient.id(itemView).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("_url", HttpUrl.GetDetailInfo(bean.getID()));
				showFragment(WebViewFrag.class, bundle);
			}
		});

		aqClient.id(R.id.n_title).text(bean.getNewsTitle());

		aqClient.id(R.id.n_publishtime).visible()
				.text(TimeUtil.getTime(bean.getCreatedAt()));

		return itemView;
	}

}
