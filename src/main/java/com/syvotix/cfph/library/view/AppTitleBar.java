package com.syvotix.cfph.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotix.cfph.library.R;

/**
 * The app's own title bar (id id_titlebar in the activity layout): a left image button with a
 * new-message dot, a centred title, and on the right either an image button or an OK text button.
 */
public class AppTitleBar extends RelativeLayout {

	private ImageView mLeftBtn;
	private View mNewMsg;
	private TextView mTitle;
	private ImageView mRightBtn;
	private TextView mOKBtn;

	public AppTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.app_title_bar, this, true);
		if (getBackground() == null) {
			setBackgroundResource(R.color.lib_titlebar_bg);
		}
		mLeftBtn = (ImageView) findViewById(R.id.title_left_btn);
		mNewMsg = findViewById(R.id.title_new_msg);
		mTitle = (TextView) findViewById(R.id.title_text);
		mRightBtn = (ImageView) findViewById(R.id.title_right_btn);
		mOKBtn = (TextView) findViewById(R.id.title_ok_btn);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public ImageView getLeftBtn() {
		return mLeftBtn;
	}

	/**
	 * Sets the left button's picture and click and shows it.
	 */
	public void setLeftButton(int resId, View.OnClickListener listener) {
		mLeftBtn.setImageResource(resId);
		mLeftBtn.setOnClickListener(listener);
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	public void setLeftBtnShow(boolean show) {
		mLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			mNewMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the right image button and shows it in place of the OK button.
	 */
	public void setRightButton(int resId, View.OnClickListener listener) {
		mRightBtn.setImageResource(resId);
		mRightBtn.setOnClickListener(listener);
		mOKBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * false hides the whole right side (the image button and the OK button); true shows the image
	 * button.
	 */
	public void setRightBtnShow(boolean show) {
		if (show) {
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
			mOKBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the OK text button with this text and click, in place of the right image button.
	 */
	public void setOKBtnClickListener(String text, View.OnClickListener listener) {
		mOKBtn.setText(text);
		mOKBtn.setOnClickListener(listener);
		mRightBtn.setVisibility(View.GONE);
		mOKBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * The dot on the left button's corner.
	 */
	public void setNewMsgShow(boolean show) {
		mNewMsg.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
