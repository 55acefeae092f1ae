/*
 * Shows a paged timeline of posts for one stored profile, with a profile header, day labels,
 * timeline line markers, inline replies and image or voice attachments. setTitle reads the profile
 * saved under "weibo_Lover"; if present it fills the request params and builds the header,
 * otherwise it empties the API URL. The base list class loads each page and calls transform, which
 * inserts a placeholder first row on page 1 and assigns day labels and beginOrEnd markers;
 * BindItemView and BindItem then render each row. Replies, deletes and avatar saves go through
 * PostData with a request code, and PostBack reloads the list on success. lastCareTimeID and the
 * edit box's tag carry the reply target from a row click to the toolbar's send button.
 */
package com.syvotix.cfph.client.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.http.HttpUrl;
import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.adapter.ImgGridAdapter;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageUploadEvent;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.model.FileBean;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LoverBean;
import com.syvotix.cfph.library.model.WeiboBean;
import com.syvotix.cfph.library.model.WeiboReplyBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.PlayVoice;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.TimeUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.CommitToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

public class WeiboListFrag extends ListViewBaseFragment<IListEntity<WeiboBean>, WeiboBean> {
	private CommitToolbar commitbar;
	private EditText edtContent;
	private String lastCareTimeID;
	private View vhead = null;
	protected int mLayout_View_head;
	private ImageView headImg;
	private String defaultLoverHeadUrl;

	protected int currentHashCode;

	/**
	 * Sets the base-class configuration before any loading. currentHashCode is the runtime class's
	 * hash: it is the page code sent to the edit and publish screens, and deleteTopic compares it
	 * with WorkLogFrag's hash to pick its URL.
	 */
	@Override
	protected void Fragment_Load() {
		mTitle = getString(R.string.ph_time);
		mLayout_View_item = R.layout.weibo_list_item;
		SCREEN_WIDTH = ScreenUtils.getScreenWidth();
		mDataEmptyImgId = R.drawable.caretime_empty;
		mLayout_View_head = R.layout.caretime_head;
		currentHashCode = this.getClass().hashCode();
		mApiUrl = HttpUrl.getCareTimeList;
	}

	@Override
	protected void PostBack(BaseStatus bean, int requestCode) {
		if (bean.getState()) {
			if (requestCode == 1011) {
				mImageLoader.loadCircleImage(LastLoverBean.getHeaderImage(), headImg);
				return;
			}
			lastCareTimeID = "";
			commitbar.setVisibility(View.GONE);
			isDataRefresh = true;
			super.onLoadData(mParams, mApiUrl);
		}
	}

	/**
	 * Only uploads tagged 1011 (requested by the header image click) are handled. On success the
	 * new URL is written into the current profile and local storage before the server save is
	 * posted, so the header can be redrawn without reloading. LastLoverBean must already be set by
	 * InitHead.
	 */
	public void onEvent(ImageUploadEvent event) {
		if (event == null)
			return;
		if (event.Target == 1011) {
			if (event.ErrorCode != 0) {
				ToastUtil.showMessage("对不起，头像上传失败！错误码(" + event.ErrorCode + ")");
			} else {
				defaultLoverHeadUrl = event.UpFile.getUrl();
				LastLoverBean.setHeaderImage(defaultLoverHeadUrl);
				LocalStorage.saveObject(LastLoverBean, "weibo_Lover");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("headerImageId", event.UpFile.getObjectId());
				params.put("loverId", LastLoverBean.getId());
				PostData(params, HttpUrl.loverSave, 1011);
			}
		}
	}

	private LoverBean LastLoverBean;

	/**
	 * The header view is inflated and added to the list only once; later calls rebind the same
	 * view. aqClient.recycle(vhead) scopes the following id() lookups to the header. Empty name or
	 * phone falls back to placeholder text, while empty age or a height of 0 or less hides that
	 * field.
	 */
	void InitHead(final LoverBean bean) {
		LastLoverBean = bean;
		if (vhead == null) {
			vhead = this.getLayoutInflater().inflate(mLayout_View_head, null);
			headImg = (ImageView) vhead.findViewById(R.id.c_head_img);
			mListView.getRefreshableView().addHeaderView(vhead);
		}
		aqClient.recycle(vhead);
		aqClient.id(headImg).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToastUtil.showPhotoDialog(convertView, 2, 1011);
			}
		});
		mImageLoader.loadCircleImage(bean.getHeaderImage(), headImg);
		if (!StringUtil.isEmpty(bean.getName())) {
			aqClient.id(R.id.c_name).text(bean.getName());
		} else {
			aqClient.id(R.id.c_name).text("姓名");
		}

		if (!StringUtil.isEmpty(bean.getAge())) {
			aqClient.id(R.id.c_age).text(bean.getAge() + "岁").visible();
		} else {
			aqClient.id(R.id.c_age).gone();
		}

		if (bean.getHeight() > 0) {
			aqClient.id(R.id.l_height).text(bean.getHeight() + "cm").visible();
		} else {
			aqClient.id(R.id.l_height).gone();
		}
		if (!StringUtil.isEmpty(bean.getPhone())) {
			aqClient.id(R.id.ct_tel).text(bean.getPhone()).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AppUtil.callPhone(getActivity(), bean.getPhone());
				}
			});
		} else {
			aqClient.id(R.id.ct_tel).text("电话号码");
		}

		// The sex icon is hidden first and shown only for a non-empty value; the female marker
		// string selects the female drawable and any other value selects the male one.
		aqClient.id(R.id.l_sex_ico).gone();
		if (!StringUtil.isEmpty(bean.getSex())) {
			int resid = R.drawable.od_male;
			if (bean.getSex().equals("女"))
				resid = R.drawable.od_female;
			aqClient.id(R.id.l_sex_ico).background(resid).visible();
		}
		aqClient.id(R.id.l_addr).text(bean.getAddr());

		// Opens the edit screen with this page's code; the DataChangeEvent handler below reloads
		// only when an event's Target matches that same class hash.
		vhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("_object", bean);
				bundle.putInt("fromPageCode", WeiboListFrag.this.currentHashCode);
				showFragment(LoverEditFrag.class, bundle);
			}
		});
		vhead.setVisibility(View.VISIBLE);
	}

	private int SCREEN_WIDTH;
	String tempApiUrl;

	@Override
	public void setTitle() {
		// With no stored profile, the URL is moved into tempApiUrl and emptied and the params are
		// cleared. A later call that finds a profile restores the URL from tempApiUrl when it is
		// empty, sets careId and loverId, and rebuilds the header.
		LoverBean lb = (LoverBean) LocalStorage.getObject("weibo_Lover");
		if (lb == null) {
			if (!StringUtil.isEmpty(mApiUrl))
				tempApiUrl = mApiUrl;
			mApiUrl = "";
			mParams.clear();
		} else {
			mParams.put("careId", mUserID);
			mKeyID = lb.getId();
			mParams.put("loverId", mKeyID);
			if (StringUtil.isEmpty(mApiUrl))
				mApiUrl = tempApiUrl;
			defaultLoverHeadUrl = lb.getHeaderImage();
			InitHead(lb);
		}
		super.setTitle();

		if (mTitleBar != null) {
			mTitleBar.setLeftBtnShow(false);
		}
		if (commitbar != null)
			commitbar.setVisibility(View.GONE);

		if (mDataEmptyView != null)
			mDataEmptyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * 事件接收
	 * 
	 * @param dataEvent
	 *            LoverEditFrag保存之影响，刷新近况时间弹入数据；
	 */
	@Override
	public void onEvent(DataChangeEvent dataEvent) {
		// Events carrying a profile replace the stored profile and key; any matching event, with
		// or without a profile, triggers a reload from the start.
		if (dataEvent != null) {
			if (dataEvent.Target == this.getClass().hashCode()) {
				if (dataEvent.Result != null && dataEvent.Result.getReturnObject() != null) {
					LoverBean bean = (LoverBean) dataEvent.Result.getReturnObject();
					mKeyID = bean.getId();
					defaultLoverHeadUrl = bean.getHeaderImage();
					LocalStorage.saveObject(bean, "weibo_Lover");
				}
				isDataRefresh = true;
				super.onLoadData(mParams, mApiUrl);
			}
		}
	}

	/**
	 * An empty post id shows a failure toast and posts nothing. orgUserId is the author of the
	 * reply being answered, or empty when replying to the post itself. Request code 104 is handled
	 * by PostBack's reload path.
	 */
	private void doCommitAction(String careTimeId, String content, String orgUserId) {
		if (StringUtil.isEmpty(careTimeId)) {
			ToastUtil.showMessage(R.string.action_fail);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", content);
			params.put("careTimeId", careTimeId);
			params.put("orgUserId", orgUserId);
			params.put("replyUserId", mUserID);
			PostData(params, HttpUrl.replyCareTime, 104);
		}
	}

	/**
	 * Posts with request code 105; the endpoint switches to the work-log delete when the runtime
	 * class is WorkLogFrag.
	 */
	private void deleteTopic(String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		String urlStr = HttpUrl.deleteCareTime;
		if (currentHashCode == WorkLogFrag.class.hashCode()) {
			urlStr = HttpUrl.deleteWorkLog;
		}
		PostData(params, urlStr, 105);
	}

	/**
	 * Posts with request code 106.
	 */
	private void deleteReply(String ReplyId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("reId", ReplyId);
		PostData(param, HttpUrl.deleteCareTimeReply, 106);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LogUtil.e(getClass().getSimpleName(), "==============>onBackPressed popFragment==============>");
		commitbar.setVisibility(View.GONE);
	}

	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View mainView = super.LoadView(inflater, container, R.layout.listview_title_reply);
		commitbar = (CommitToolbar) mainView.findViewById(R.id.CommitToolbar);
		edtContent = (EditText) mainView.findViewById(R.id.id_edt_content);

		commitbar.setReplyShow(false);
		commitbar.setListener(new CommitToolbar.btnOnClickListener() {
			@Override
			public void onClick(View v, String msgStr) {
				if (edtContent.getTag() != null) {
					doCommitAction(lastCareTimeID, msgStr, edtContent.getTag().toString());
				} else {
					doCommitAction(lastCareTimeID, msgStr, "");
				}
				edtContent.setTag(null);
				edtContent.setText("");
				edtContent.setHint(R.string.say_something);
			}
		});
		commitbar.setVisibility(View.GONE);
		mListView.getRefreshableView().setDividerHeight(0);

		return mainView;
	}

	String mdayStr = "";

	@Override
	public void transform(IListEntity<WeiboBean> listBean) {
		super.transform(listBean);
		if (listBean == null)
			return;
		// 添加时间日期线
		if (mPageIndex == 1)
			mdayStr = "";
		else {
			// 去掉下拉到最后的“最底部”
			if (mAdapter != null && mAdapter.getCount() > 0) {
				// The old last row loses its end marker and its forced label (one its day already has
				// on an earlier row), because the new page continues the timeline below it.
				WeiboBean lastBean = mAdapter.getList().get(mAdapter.getCount() - 1);
				if (lastBean != null) {
					lastBean.beginOrEnd = 0;
					WeiboBean prev = mAdapter.getCount() > 1 ? mAdapter.getList().get(mAdapter.getCount() - 2) : null;
					if (prev != null && mdayStr.equalsIgnoreCase(TimeUtil.ConvertSimpleTime(prev.getCreatedAt())))
						lastBean.DateTime = "";
				}
			}
		}

		ArrayList<WeiboBean> list = listBean.getRows();
		// An empty page becomes a single placeholder row dated today, marked 3, with total set to
		// 1, so the list shows one timeline row instead of nothing.
		if (list == null || list.size() <= 0) {
			list = new ArrayList<WeiboBean>();
			listBean.setTotal(1);
			WeiboBean firstbean = new WeiboBean();
			firstbean.DateTime = TimeUtil.ConvertSimpleTime(new Date());
			firstbean.beginOrEnd = 3;
			list.add(0, firstbean);
			listBean.setRows(list);
			return;
		}

		ArrayList<WeiboBean> mylist = new ArrayList<WeiboBean>();
		// On page 1 a row dated now is inserted at index 0; BindItem renders position 0 as the
		// add-post button, not as a post.
		if (mPageIndex == 1) {
			WeiboBean firstbean = new WeiboBean();
			firstbean.setCreatedAt(new Date());
			list.add(0, firstbean);
		}
		WeiboBean lastBean = null;
		for (WeiboBean bean : list) {
			bean.DateTime = "";
			String dayStr = TimeUtil.ConvertSimpleTime(bean.getCreatedAt());
			// A row is labelled only when its day differs from the previous row's. For example,
			// page 1 rows dated A, A, B with today T become T, A, "", B.
			if (mdayStr.equalsIgnoreCase("") || !mdayStr.equalsIgnoreCase(dayStr)) {
				bean.DateTime = dayStr;
				mdayStr = dayStr;
			}
			mylist.add(bean);
		}
		if (mPageIndex == 1) {
			mylist.get(0).beginOrEnd = 1;
		}
		lastBean = mylist.get(mylist.size() - 1);
		// The last row gets the closing marker and is forced to show its day. For example, rows T,
		// A, A end with the third row labelled A even though the second row already shows it; the
		// next page removes that label again.
		if (lastBean != null) {
			if (lastBean.beginOrEnd == 1) {
				lastBean.beginOrEnd = 3;
			} else {
				lastBean.beginOrEnd = 2;
				lastBean.DateTime = mdayStr;
			}
		}

		// The same list object returned by getRows is refilled, so listBean carries the rewritten
		// rows.
		list.clear();
		list.addAll(mylist);
	}

	@Override
	public View BindItemView(final int position, View itemView, ViewGroup parent) {
		final WeiboBean bean = mEntityBean;
		if (StringUtil.isEmpty(bean.DateTime)) {
			aqClient.id(R.id.ct_time_txt).gone();
		} else {
			aqClient.id(R.id.ct_time_txt).text(bean.DateTime).visible();
		}
		aqClient.id(R.id.ct_lineTop).visible();
		aqClient.id(R.id.ct_lineBottom).visible();
		if (bean.beginOrEnd == 1) {
			aqClient.id(R.id.ct_lineTop).invisible();
		} else if (bean.beginOrEnd == 2) {
			aqClient.id(R.id.ct_lineBottom).invisible();
		} else if (bean.beginOrEnd == 3) {
			aqClient.id(R.id.ct_lineTop).invisible();
			aqClient.id(R.id.ct_lineBottom).invisible();
		}
		// Reply controls are bound only for real posts; BindItem returns false for the placeholder
		// row.
		if (BindItem(position, itemView, bean)) {
			MyItemClick itemClick = new MyItemClick(position, bean);
			aqClient.id(R.id.ct_reply_btn).visible().tag(bean.getID()).clicked(itemClick);

			LinearLayout subReply_panl = (LinearLayout) itemView.findViewById(R.id.ct_reply_panle);
			// The panel is emptied first because a reused row still holds the previous post's
			// reply views.
			subReply_panl.removeAllViews();
			if (bean.getReplys() != null && bean.getReplys().size() > 0) {
				subReply_panl.setVisibility(View.VISIBLE);
				TextView txtView = null;
				for (final WeiboReplyBean subBean : bean.getReplys()) {
					if (subBean == null)
						continue;
					String replyText = subBean.getReplyUserName() + ":" + subBean.getContent();
					txtView = (TextView) View.inflate(getActivity(), R.layout.weibo_subreply_text, null);
					// Replies by the current user are shown under the "me" label and can be
					// deleted with a long press; other replies have no long-press action.
					if (subBean.getReplyUserId().equals(mUserID)) {
						final String subReplyId = subBean.getId();
						replyText = getString(R.string.me) + ":" + subBean.getContent();
						txtView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										deleteReply(subReplyId);
									}
								});
								return true;
							}
						});
					}
					txtView.setText(StringUtil.getSpannable(replyText));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 5;
					params.topMargin = 5;
					subReply_panl.addView(txtView, params);

					// Clicking a reply makes its author the reply target: the post id goes to
					// lastCareTimeID and the author's id to the edit box's tag, which the toolbar
					// sends as orgUserId.
					txtView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lastCareTimeID = bean.getID();
							commitbar.setVisibility(View.VISIBLE);
							AppUtil.showSoftInput(edtContent);
							edtContent.setTag(subBean.getReplyUserId());
							edtContent.setHint("@" + subBean.getReplyUserName() + ":");
						}
					});
				}
			}
		}
		return itemView;
	}

	protected boolean BindItem(int position, View itemView, final WeiboBean bean) {
		// Every optional view is hidden first so that nothing from a reused row shows through.
		// Only the views this post needs are shown again.
		aqClient.recycle(itemView);
		MyItemClick itemClick = new MyItemClick(position, bean);
		aqClient.id(R.id.ct_addbtn).gone();
		aqClient.id(R.id.ct_content).gone();
		aqClient.id(R.id.ct_reply_btn).gone();
		aqClient.id(R.id.ct_oneImg).gone();
		aqClient.id(R.id.ct_sendtime).gone();
		aqClient.id(R.id.ct_imgList).gone();

		aqClient.id(R.id.ct_voice_panle).gone();
		aqClient.id(R.id.ct_reply_panle).gone();

		if (position == 0) {
			aqClient.id(R.id.ct_buttom_line).gone();
			aqClient.id(R.id.ct_addbtn).visible().clicked(itemClick);
			// A recycled post row keeps its delete-on-long-press listener otherwise.
			itemView.setOnLongClickListener(null);
			return false;
		}
		aqClient.id(R.id.ct_buttom_line).visible();

		if (!StringUtil.isEmpty(bean.getContent())) {
			aqClient.id(R.id.ct_content).tag(bean.getContent()).longClicked(onCopyClickLisener)
					.text(StringUtil.getSpannable(bean.getContent())).visible();
		}

		// Long press on the post row asks for confirmation before deleting the post.
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Confirm(R.string.delete_this_tip, new ToastUtil.OnDailogClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						deleteTopic(bean.getID());
					}
				});
				return true;
			}
		});
		aqClient.id(R.id.ct_sendtime).visible().text(TimeUtil.formatDate(bean.getCreatedAt(), "HH:mm"));
		GridView gv = (GridView) itemView.findViewById(R.id.ct_imgList);
		// The grid adapter is cleared so a reused row does not show the previous post's images.
		gv.setAdapter(null);
		View voice_panle = aqClient.id(R.id.ct_voice_panle).getView();
		if (bean.getFiles() != null && bean.getFiles().size() > 0) {
			// A single file is shown as one image (type 1) or as a voice bubble (type 2, only if
			// its length is above 0 seconds). With several files, the last voice file found is
			// used without a length check; one image goes to the single image view and two or more
			// go to the grid.
			if (bean.getFiles().size() == 1) {
				FileBean fbean = bean.getFiles().get(0);
				if (fbean.getFileType() == 1)

					mImageLoader.loadImage(fbean.getUrl(), aqClient.id(R.id.ct_oneImg).tag(fbean.getUrl()).clicked(itemClick)
							.visible().getImageView());
				else if (fbean.getFileType() == 2) {
					if (fbean.getSeconds() > 0) {
						doVoicePanle(voice_panle, fbean, itemClick);
					}
				}
			} else {
				FileBean voicefbean = null;
				ArrayList<String> arrayImg = new ArrayList<String>();
				for (FileBean f : bean.getFiles()) {
					if (f.getFileType() == 2) {
						voicefbean = f;
					} else if (f.getFileType() == 1) {
						arrayImg.add(f.getUrl());
					}
				}
				if (arrayImg.size() > 0) {
					if (arrayImg.size() == 1) {
						mImageLoader.loadImage(arrayImg.get(0), aqClient.id(R.id.ct_oneImg)
								.tag(arrayImg.get(0).toString()).clicked(itemClick).visible().getImageView());
					} else {
						gv.setVisibility(View.VISIBLE);
						ImgGridAdapter adapter = new ImgGridAdapter(getActivity(), arrayImg, R.layout.three_img_grid_item);
						gv.setAdapter(adapter);
					}
				}
				if (voicefbean != null) {
					doVoicePanle(voice_panle, voicefbean, itemClick);
				}
			}
		}
		return true;
	}

	/**
	 * The panel's tag holds the file URL that MyItemClick reads. The local cache path uses the URL
	 * text after its last slash.
	 */
	private void doVoicePanle(View voice_panle, FileBean fbean, MyItemClick click) {
		voice_panle.setTag(fbean.getUrl());
		voice_panle.setOnClickListener(click);
		voice_panle.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams lp = voice_panle.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		int sec = fbean.getSeconds();
		aqClient.id(R.id.ct_voiceTime).text(sec + "''").visible();
		// bubble width grows with the clip length
		if (SCREEN_WIDTH > 0 && sec > 0) {
			int pix = SCREEN_WIDTH - ScreenUtils.dip2px(120);
			pix = pix * Math.min(sec, 120) / 120;
			if (pix > ScreenUtils.dip2px(50)) {
				lp.width = pix;
			}
		}
		String name = fbean.getUrl().substring(fbean.getUrl().lastIndexOf("/") + 1);
		String localpath = AppUtil.getLocalFile(name);
		ImageView voiceImage = aqClient.id(R.id.ct_voiceImage).getImageView();
		// If this clip is not playing, the icon is reset to the static frame so a reused row does
		// not keep an animation.
		if (!PlayVoice.getInstance().isPlaying(voiceImage, localpath, R.anim.voice_playing_from))
			voiceImage.setImageResource(R.drawable.chatfrom_voice_playing_f3);
	}

	/**
	 * One handler is created per bound row. lastBtn ignores a second click on the same view id
	 * until a branch resets it to 0.
	 */
	public class MyItemClick implements View.OnClickListener {
		int lastBtn = 0;
		WeiboBean mBean;
		int Position;

		public MyItemClick(int position, WeiboBean bean) {
			this.Position = position;
			this.mBean = bean;
		}

		@Override
		public void onClick(final View v) {
			if (lastBtn == v.getId())
				return;
			lastBtn = v.getId();
			// The reply button makes the post itself the target: the tag is empty, so no orgUserId
			// is sent.
			if (v.getId() == R.id.ct_reply_btn) {
				lastCareTimeID = mBean.getID();
				commitbar.setVisibility(View.VISIBLE);
				AppUtil.showSoftInput(edtContent);
				edtContent.setTag("");
				edtContent.setHint("");
				lastBtn = 0;
				return;
			}

			if (v.getId() == R.id.ct_addbtn) {
				Bundle bundle = new Bundle();
				bundle.putString("_id", mKeyID);
				bundle.putInt("mainFrmCode", currentHashCode);
				bundle.putString("_title", mTitle);
				showFragment(PubWeiboFrag.class, bundle);
				lastBtn = 0;
				return;
			}

			// Voice panels and image views carry their file URL in the tag; other ids fall through
			// to the default case.
			String path = v.getTag().toString();
			switch (v.getId()) {
			case R.id.ct_voice_panle:
				final ImageView voiceImage = (ImageView) v.findViewById(R.id.ct_voiceImage);
				String name = path;
				if (!StringUtil.isEmpty(name))
					name = name.substring(name.lastIndexOf("/") + 1);
				final File file = new File(AppUtil.getLocalFile(name));
				// A cached clip plays at once; otherwise the URL is downloaded to that cache path
				// and played in the callback.
				if (file != null && file.exists()) {

					PlayVoice.getInstance().Playing(file.getAbsolutePath(), voiceImage, R.drawable.chatfrom_voice_playing_f3,
							R.anim.voice_playing_from);

					lastBtn = 0;
				} else {
					String url = path;
					if (!StringUtil.isEmpty(url)) {
						try {
							aqClient.download(url, file, new AjaxCallback<File>() {
								@Override
								public void callback(String url, File f, AjaxStatus status) {
									if (f != null) {

										PlayVoice.getInstance().Playing(f.getAbsolutePath(), voiceImage,
												R.drawable.chatfrom_voice_playing_f3, R.anim.voice_playing_from);

									} else {
										// A 2xx status with no file shows a generic error; any
										// other status shows an error that includes the code.
										if (status.getCode() >= 200 && status.getCode() < 300) {
											ToastUtil.showMessage(R.string.downnetwork_error);
										} else {
											ToastUtil.showMessage(R.string.downnetwork_error_reson, status.getCode());
										}
									}
									lastBtn = 0;
								}
							});
						} catch (Exception e) {
							ToastUtil.showMessage(R.string.downnetwork_error);
							lastBtn = 0;
						}
					} else {
						ToastUtil.showMessage(R.string.file_not_exits);
						lastBtn = 0;
					}
				}
				break;
			case R.id.ct_oneImg:
				// Opens the image viewer with a one-element list holding this image's URL.
				if (!StringUtil.isEmpty(path)) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(path);
					Intent i = new Intent();
					i.setClass(getActivity(), ImageViewsAct.class);
					i.putExtra("image_browse_from_bbs", true);
					i.putStringArrayListExtra("image_browse_extras", list);
					startActivity(i);
					lastBtn = 0;
				} else {
					ToastUtil.showMessage(R.string.file_not_exits);
				}
				break;
			default:
				break;
			}
		}
	}
}
