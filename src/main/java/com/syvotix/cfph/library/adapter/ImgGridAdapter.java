/*
 * Adapter for a grid that loads each url into an ImageView cell and opens the full list in
 * ImageViewsAct at the tapped position.
 */
package com.syvotix.cfph.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.http.ImageGet;

import java.util.ArrayList;

/**
 * Grid of image urls. Each cell is layoutRes, whose root is an ImageView; a tap opens all the
 * urls in ImageViewsAct at the tapped one.
 */
public class ImgGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mUrls;
	private int mLayoutRes;
	private ImageGet mImageLoader;

	public ImgGridAdapter(Context context, ArrayList<String> urls, int layoutRes) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0.
		mUrls = urls != null ? urls : new ArrayList<String>();
		mLayoutRes = layoutRes;
		mImageLoader = new ImageGet(context, 200);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public String getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
		}
		// The cast needs the root of layoutRes to be an ImageView; any other root throws
		// ClassCastException.
		ImageView img = (ImageView) convertView;
		mImageLoader.loadImage(mUrls.get(position), img);
		// The listener is set again on each call because a recycled cell now shows another
		// position; it captures this call's position.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ImageViewsAct.class);
				// The whole list goes to the viewer, so it can page through every image, starting
				// at position.
				i.putStringArrayListExtra("image_browse_extras", mUrls);
				i.putExtra("image_browser_index", position);
				mContext.startActivity(i);
			}
		});
		return img;
	}
}
