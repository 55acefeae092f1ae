/*
 * Shows a swipeable full-screen image guide with a row of page dots, and leaves for MainAct once
 * the entry button is tapped. onCreate builds one ImageView page and one dot per entry of
 * ImageResource, and GuidAdapter hands those prepared pages to the ViewPager by position.
 * onPageSelected moves the focused dot and shows the entry button only on the last page. Its click
 * records first start through LocalCookie, the flag SplashAct reads to pick this screen.
 */
package com.syvotix.cfph.client.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvotix.cfph.client.R;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.util.ToastUtil;

import java.util.ArrayList;

public class GuidAct extends HoloBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private ViewPager						mViewPager;
	private ArrayList<View> mPageViews;
	private ImageView[] mGuidDot;
	private LinearLayout mGroup;
	/**
	 * Drawable ids of the guide pages; its length sets the page count, the dot count and the last
	 * page index, so with it empty no pages or dots are built.
	 */
	private int[] ImageResource = new int[]{};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mPageViews = new ArrayList<View>();
		for(int i=0; i<ImageResource.length; i++){
			ImageView view = new ImageView(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			view.setImageResource(ImageResource[i]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			mPageViews.add(view);
		}

		
		//dots
		mGuidDot = new ImageView[ImageResource.length];
		// The layout is inflated before setContentView so its pager and dot group can be filled
		// first.
		View view = LayoutInflater.from(this).inflate(R.layout.guid, null);
		mViewPager = (ViewPager) view.findViewById(R.id.id_guidePages);
		mGroup = (LinearLayout)view.findViewById(R.id.id_dotGroup);
		for(int i=0; i<ImageResource.length; i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mGuidDot[i] = imageView;
			// Page 0 starts focused to match the pager's initial position.
			if(i==0){
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator);
			}
			mGroup.addView(mGuidDot[i]);
		}
		
		setContentView(view);
		
		mViewPager.setAdapter(new GuidAdapter());
		mViewPager.setOnPageChangeListener(this);
		
		view.findViewById(R.id.id_btn_in).setOnClickListener(this);
	}

	private class GuidAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return ImageResource.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			
			// Pages are the views themselves, since instantiateItem returns the view it adds.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mPageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mPageViews.get(position));

			return mPageViews.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{		
	}

	@Override
	public void onPageSelected(int position)
	{
		for(int i=0; i<mGuidDot.length; i++){
			mGuidDot[position].setBackgroundResource(R.drawable.page_indicator_focused);
			if(position!=i){
				mGuidDot[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
		
		// Example: with four images, only position 3 shows the entry button.
		if (position == mPageViews.size() - 1) {
			findViewById(R.id.id_btn_in).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.id_btn_in).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		LocalCookie.setFirstStart();
		ToastUtil.startActivity(this, MainAct.class);
		finish();
	}

	/**
	 * Left empty so the back key does nothing; the guide is left only through the entry button.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
}
