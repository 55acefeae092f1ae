/*
 * Fragment that shows a web page, with a progress bar, from a url passed in its arguments.
 * Fragment_Load reads the "_url" argument into mWebUrl. LoadView builds the webview_title layout
 * with JavaScript and an optional app cache, and onResume loads mWebUrl on each resume. Progress
 * from the WebChromeClient reaches the bar through a Handler message with what = 200, and the bar
 * is hidden when progress reaches 100.
 */
package com.syvotix.cfph.library.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.StringUtil;

import org.holoeverywhere.LayoutInflater;

public class WebViewFrag<T extends BaseStatus> extends HoloBaseFragment<T> {

	protected WebView mWebView;
	protected WebSettings mWebSettings;
	protected String mWebUrl;
	private ProgressBar mProgressBar;
	@Override
	protected void Fragment_Load() {
		mTitle =getString(R.string.content_details);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if(bundle.containsKey("_url"))
			{
				mWebUrl=bundle.getString("_url");
			}
		}

	}

	public void loadUrl(String url) {
		if (!StringUtil.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Read in LoadView, so a subclass must set it before the view is built to turn the cache off.
	 */
	protected boolean IsUseCache=true;
	public void loadUrlParams(String urlParams){
		String query= "";
		// Example: mWebUrl "a?x=1" with "y=2" gives "a?x=1&y=2"; a "?" at index 0 does not count.
		// mWebUrl must be non-null, and it is only set from the "_url" argument.
		if(mWebUrl.indexOf("?")>0){
			query=  "&"+urlParams;
		}else{
			query= "?"+urlParams;	
		}
		mWebView.loadUrl(mWebUrl+query);
	}
	
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container,
			int layout) {
		 // The layout argument is not used; the base class always gets R.layout.webview_title.
		 View v=super.LoadView(inflater, container,R.layout.webview_title);
        mProgressBar = (ProgressBar) v.findViewById(R.id.id_web_progressbar);
		 mWebView =  (WebView)v.findViewById(R.id.id_webview);
         mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
         mWebSettings = mWebView.getSettings();
         mWebSettings.setJavaScriptEnabled(true);
         if(IsUseCache){
		        mWebSettings.setAppCacheEnabled(true);
		        mWebSettings.setAppCacheMaxSize(10L);
		        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the
		        // network only on a miss.
		        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
         }
        mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}
        	  @Override
             public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                  // Each time the app cache fills, the quota is raised to twice the required size.
                  quotaUpdater.updateQuota(requiredStorage * 2);
             }
		});

		return v;
	}
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				Integer newProgress = (Integer) msg.obj;
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
				// The bar is only hidden here and is never made visible again by this code.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back to the fragment fetches the page again; loadUrl
		// skips an empty url.
		loadUrl(mWebUrl);
	}
}
