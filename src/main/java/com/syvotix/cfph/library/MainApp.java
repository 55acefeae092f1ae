package com.syvotix.cfph.library;

import android.app.Application;
import android.content.Context;

import com.syvotix.cfph.library.photup.PhotoUploadController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base application. Its onCreate runs before the app's own, so the utilities that need the
 * application context (AppUtil.getAppContext, StringUtil, LocalStorage...) work from then on.
 */
public class MainApp extends Application {

	private static MainApp mInstance;

	/** Runs the background uploads; three at a time, the rest wait in the queue. */
	private ExecutorService mMultiThreadPool;

	private PhotoUploadController mPhotoUploadController;

	/** The instance is kept as soon as it has a context: receivers may be built before onCreate. */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		mInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMultiThreadPool = Executors.newFixedThreadPool(3);
		mPhotoUploadController = new PhotoUploadController();
	}

	public static MainApp getInstance() {
		return mInstance;
	}

	public ExecutorService getMultiThreadPool() {
		return mMultiThreadPool;
	}

	/** One selection of photos for the whole app, shared by the picker and the post screen. */
	public PhotoUploadController getPhotoUploadController() {
		return mPhotoUploadController;
	}
}
