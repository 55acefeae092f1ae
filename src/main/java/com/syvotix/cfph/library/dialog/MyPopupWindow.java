/*
 * Builds a popup anchored to the bottom of the window that shows an optional caller view above an
 * OK and a Cancel button. Both constructors end in the View constructor. It inflates pop_win, puts
 * the sub view at index 0 of pop_main and only then makes that area visible. Each button runs the
 * caller's listener, if one is set, and then dismisses the popup.
 */
package com.syvotix.cfph.library.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvotix.cfph.library.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class MyPopupWindow extends PopupWindow {
	Activity mContext;
	private View contentView;
	private LinearLayout pop_main_lay;
	private TextView btn_ok;
	private TextView btn_cancel;

	public TextView getBtn_ok() {

		return btn_ok;
	}

	public TextView getBtn_cancel() {
		return btn_cancel;
	}

	View.OnClickListener mPopupCancelListener;

	public void setmPopupCancelListener(View.OnClickListener mPopupCancelListener) {
		this.mPopupCancelListener = mPopupCancelListener;
	}

	public void setmPopupOkListener(View.OnClickListener mPopupOkListener) {
		this.mPopupOkListener = mPopupOkListener;
	}

	View.OnClickListener mPopupOkListener;

	public void show(View parent) {
		// Anchored to the bottom of the window that holds parent, with no offset; with a
		// MATCH_PARENT width it spans that window.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public MyPopupWindow(Activity context, int subLayout) {
		// The layout id is inflated here, so a layout resource takes the same path as a view the
		// caller built.
		this(context, context.getLayoutInflater().inflate(subLayout));
	}

	public MyPopupWindow(Activity context, View subView) {
		super(context);
		mContext = context;

		LayoutInflater inflater = context.getLayoutInflater();
		contentView = inflater.inflate(R.layout.pop_win, null);
		pop_main_lay = (LinearLayout) contentView.findViewById(R.id.pop_main);
		// Hidden by default, so a popup with no sub view shows only the two buttons.
		pop_main_lay.setVisibility(View.GONE);
		if (subView != null) {
			pop_main_lay.addView(subView, 0);
			pop_main_lay.setVisibility(View.VISIBLE);
		}

		btn_ok = (TextView) contentView.findViewById(R.id.pop_okbtn);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so a setter called after construction still
				// applies; the popup is dismissed even when no listener is set.
				if (mPopupOkListener != null) {
					mPopupOkListener.onClick(v);
				}
				dismiss();
			}
		});
		btn_cancel = (TextView) contentView.findViewById(R.id.pop_cancelbtn);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPopupCancelListener != null) {
					mPopupCancelListener.onClick(v);
				}
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x70000000);
		// Semi-transparent black background; the 0x70 alpha byte keeps the screen beneath partly
		// visible.
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.pop_style);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// update() only changes a popup that is already showing; on a new one the setters above
		// take effect at the next show.
		this.update();

	}
}
