/*
 * Shows a paged list of comments for one care record, with a summary header above the rows.
 * Fragment_Load sets the title, row layout and API URL that the base list fragment uses.
 * onLoadData adds the care id and the isOnlySplit flag to each page request. LoadUI takes the care
 * from the detail bean and builds the header through InitHead. BindItemView fills each row with
 * the commenter's name, a five-star score, the text and the time.
 */
package com.syvotix.cfph.client.frags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.CareBean;
import com.syvotix.cfph.library.model.CareCommBean;
import com.syvotix.cfph.library.model.CareCommDetailBean;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;

import java.util.Map;

import org.holoeverywhere.widget.LinearLayout;

/**
 * 评价列表界面
 * 
 * 
 */
public class CareCommListFrag extends
		ListViewBaseFragment<CareCommDetailBean, CareCommBean> {

	/**
	 * Built once and added as a list header; later InitHead calls clear it and refill it.
	 */
	LinearLayout headTop;
	/**
	 * Holds the counts shown in the header; set by LoadUI before InitHead reads it.
	 */
	CareBean mainCare;

	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.careComment);
		this.mLayout_View_item = R.layout.care_comm_list_item;
		mApiUrl = HttpUrl.getCareCommentList;
	}

	@Override
	protected void LoadUI(CareCommDetailBean detailbean) {
		// 显示评价汇总头部
		if (detailbean == null || detailbean.getCare() == null) {
			return;
		}
		mainCare = detailbean.getCare();
		// No header is built when the care id is empty, so an empty summary never appears.
		if (!StringUtil.isEmpty(mainCare.getId())) {
			InitHead();
		}
	};

	@Override
	public void onLoadData(Map<String, Object> params, String apiUrl) {
		// The care id sent is mUserID, which the base fragment provides.
		params.put("careId", mUserID);
		// Page 1 sends isOnlySplit=false and every later page sends true, so the request marks
		// only the first page as the one that loads once.
		if (mPageIndex > 1) {// 只加载一次
			params.put("isOnlySplit", true);
		} else {
			params.put("isOnlySplit", false);
		}
		super.onLoadData(params, apiUrl);
	}

	void InitHead() {

		// Adding the view only on first use keeps refreshes from stacking several header copies in
		// the list.
		if (headTop == null) {
			headTop = new LinearLayout(getActivity());
			headTop.setBackgroundColor(getResources().getColor(R.color.white));
			headTop.setOrientation(org.holoeverywhere.widget.LinearLayout.VERTICAL);
			mListView.getRefreshableView().addHeaderView(headTop);
		} else {
			headTop.removeAllViews();
		}
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.topMargin = 10;
		TextView tv1 = new TextView(getActivity());
		tv1.setBackgroundColor(getResources().getColor(R.color.white));
		// For example, 12 comments at rate 95 reads "累计评价12(好评率95％)".
		tv1.setText(String.format("累计评价%1$s(好评率%2$s％)",
				mainCare.getCommentsNumber(), mainCare.getCommentsRate()));
		tv1.setTextColor(getResources().getColor(R.color.txtcolor_999));
		headTop.addView(tv1, params);

		View line = new View(getActivity());
		// A fresh params object gives a full-width divider 1 pixel high, 5 pixels below the
		// summary text.
		params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.topMargin = 5;
		line.setBackgroundResource(R.color.line_bg);
		headTop.addView(line, params);
	}

	@Override
	public View BindItemView(int index, View view, ViewGroup paren) {
		// The row's bean comes from the base class field mEntityBean, not from the index argument.
		CareCommBean commBean = mEntityBean;
		aqClient.id(R.id.c_name).text(commBean.getCommentUserName());

		// All five stars are set red first, so each bind resets the row's stars before the switch
		// below grays some of them.
		mImageLoader.loadImage(R.drawable.icon_star_red, aqClient
				.id(R.id.c_star1).getImageView());
		mImageLoader.loadImage(R.drawable.icon_star_red, aqClient
				.id(R.id.c_star2).getImageView());
		mImageLoader.loadImage(R.drawable.icon_star_red, aqClient
				.id(R.id.c_star3).getImageView());
		mImageLoader.loadImage(R.drawable.icon_star_red, aqClient
				.id(R.id.c_star4).getImageView());
		mImageLoader.loadImage(R.drawable.icon_star_red, aqClient
				.id(R.id.c_star5).getImageView());
		// Only scores 0 to 4 gray any stars: score 3 grays stars 4 and 5, which leaves three red,
		// and score 0 grays all five. Score 5 reaches the default and keeps five red, and scores
		// outside 0 to 5 also keep five red.
		if (commBean.getScore() > -1 && commBean.getScore() < 6) {
			switch (commBean.getScore()) {
			case 0:
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star1).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star2).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star3).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star4).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star5).getImageView());
				break;
			case 1:
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star2).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star3).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star4).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star5).getImageView());
				break;
			case 2:
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star3).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star4).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star5).getImageView());
				break;
			case 3:
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star4).getImageView());
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star5).getImageView());
				break;
			case 4:
				mImageLoader.loadImage(R.drawable.icon_star_gray, aqClient
						.id(R.id.c_star5).getImageView());
				break;
			default:
				break;
			}
		}
		aqClient.id(R.id.c_content).text(commBean.getContent());
		// The raw createAt value is formatted by TimeUtil.getTime before it is shown.
		aqClient.id(R.id.c_commentsTime).text(TimeUtil.getTime(commBean.getCreateAt()));

		// The same view passed in is returned, after its fields have been set through aqClient.
		return view;
	}

}
