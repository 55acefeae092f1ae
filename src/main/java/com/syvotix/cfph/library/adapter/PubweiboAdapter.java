/*
 * Feeds a grid of picked photos plus an add tile. putData swaps in the list to show. Each entry is
 * drawn either as an ImageView loading its original file or, when isAddTile holds, as a TextView
 * tile built in code, both of height mTileSize. The two view types keep the grid from handing a
 * tile of one kind to the other.
 */
package com.syvotix.cfph.library.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.photup.PhotoUpload;
import com.syvotix.cfph.library.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Grid of the photos picked for a post. An entry without a photo (the trailing null PubWeiboFrag
 * adds) is the "添加" tile.
 */
public class PubweiboAdapter extends BaseAdapter {

	private static final int TYPE_PHOTO = 0;
	private static final int TYPE_ADD = 1;

	private Context mContext;
	private ArrayList<PhotoUpload> mList = new ArrayList<PhotoUpload>();
	private ImageGet mImageLoader;
	private int mTileSize;

	public PubweiboAdapter(Context context) {
		mContext = context;
		mImageLoader = new ImageGet(context, 200);
		mTileSize = ScreenUtils.dip2px(80);
	}

	/**
	 * Shows list (kept, not copied) and redraws the grid.
	 */
	public void putData(ArrayList<PhotoUpload> list) {
		// The caller's list is kept by reference, so later changes to it show after the next
		// notifyDataSetChanged; null becomes empty.
		mList = list != null ? list : new ArrayList<PhotoUpload>();
		notifyDataSetChanged();
	}

	static boolean isAddTile(PhotoUpload bean) {
		return bean == null || bean.getOriginalPhotoUri() == null;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PhotoUpload getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two types the grid recycles a convertView only into an item of the same type, and
		// the cast to ImageView below depends on that.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isAddTile(mList.get(position)) ? TYPE_ADD : TYPE_PHOTO;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoUpload bean = mList.get(position);
		if (isAddTile(bean)) {
			if (convertView == null) {
				TextView add = new TextView(mContext);
				add.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileSize));
				add.setGravity(Gravity.CENTER);
				add.setText(R.string.lib_add_photo);
				add.setTextSize(15);
				add.setTextColor(mContext.getResources().getColor(R.color.lib_add_tile_txt));
				add.setBackgroundResource(R.color.lib_add_tile_bg);
				convertView = add;
			}
			// The add tile has no per-item data, so a recycled one is returned unchanged.
			return convertView;
		}
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(mContext);
			img.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTileSize));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		mImageLoader.loadImage("file://" + bean.getOriginalFilePath(), img);
		return img;
	}
}
