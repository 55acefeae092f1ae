package com.syvotix.cfph.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.util.ToastUtil;

/**
 * Reply bar: an edit box (id_edt_content) and a send button. Send hands the trimmed text to the
 * listener; the listener clears the box.
 */
public class CommitToolbar extends LinearLayout {

	public interface btnOnClickListener {
		void onClick(View v, String msg);
	}

	private EditText mEdtContent;
	private View mReplyLabel;
	private btnOnClickListener mListener;

	public CommitToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.commit_toolbar, this, true);
		mEdtContent = (EditText) findViewById(R.id.id_edt_content);
		mReplyLabel = findViewById(R.id.commit_reply_label);
		findViewById(R.id.id_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = mEdtContent.getText().toString().trim();
				// Nothing is sent for an empty box.
				if (msg.length() == 0) {
					ToastUtil.showMessage(R.string.lib_input_reply);
					return;
				}
				if (mListener != null) {
					mListener.onClick(v, msg);
				}
			}
		});
	}

	public void setListener(btnOnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Shows or hides the "回复:" label in front of the edit box.
	 */
	public void setReplyShow(boolean show) {
		mReplyLabel.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
