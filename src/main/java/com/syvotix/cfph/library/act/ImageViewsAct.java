/*
 * Pages through a list of image paths or urls, one full-screen ImageView per page, with a
 * "current/total" counter. ImagePagerAdapter builds each page fresh and loads it through
 * toImageUrl and ImageGet. Both the first call in onCreate and the page listener go through
 * showIndex.
 */
package com.syvotix.cfph.library.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Full-screen pager over the images in "image_browse_extras" (http:// or file:// urls, or plain
 * file paths), starting at "image_browser_index". A tap on an image closes it.
 */
public class ImageViewsAct extends HoloBaseActivity {

	private ArrayList<String> mUrls;
	private TextView mIndexTxt;
	private ImageGet mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_views);

		// A missing extra becomes an empty list, so getCount and showIndex never see null.
		mUrls = getIntent().getStringArrayListExtra("image_browse_extras");
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_browser_index", 0);
		mImageLoader = new ImageGet(this, ScreenUtils.getScreenWidth());

		mIndexTxt = (TextView) findViewById(R.id.image_views_index);
		ViewPager pager = (ViewPager) findViewById(R.id.image_views_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0; index 5 with three urls
		// opens the first image.
		if (index > 0 && index < mUrls.size()) {
			pager.setCurrentItem(index);
		}
		// Needed for the start page: at index 0 no page change happens, so the listener would
		// never set the counter.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// The counter is hidden with one image or none; with four images, position 2 reads "3/4".
		if (mUrls.size() > 1) {
			mIndexTxt.setText((position + 1) + "/" + mUrls.size());
			mIndexTxt.setVisibility(View.VISIBLE);
		} else {
			mIndexTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * A plain path becomes a file:// url; anything with a scheme is kept.
	 */
	static String toImageUrl(String path) {
		if (path == null || path.indexOf("://") > 0) {
			return path;
		}
		return "file://" + path;
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(ImageViewsAct.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mImageLoader.loadImage(toImageUrl(mUrls.get(position)), img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
