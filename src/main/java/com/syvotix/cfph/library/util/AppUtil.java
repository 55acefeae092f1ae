package com.syvotix.cfph.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.MainApp;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.IAqCallBack;

import org.holoeverywhere.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtil {

	public static Context getAppContext() {
		return MainApp.getInstance();
	}

	private static int mNid = 1000;

	/** A new id on every call, for notifications and their PendingIntents. */
	public static synchronized int getNid() {
		return ++mNid;
	}

	// ------------------------------------------------------------------ storage

	/**
	 * Whether the external storage is mounted; with requireWriteAccess, mounted writable.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** The app's own dir on the external storage, or its internal files dir without one. */
	private static File getStorageDir() {
		Context context = getAppContext();
		File dir = null;
		if (hasStorage(true))
			dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		return dir;
	}

	private static File getStorageDir(String name) {
		File dir = new File(getStorageDir(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** Where downloaded images are cached. */
	public static String getStoragePathPhoto() {
		return getStorageDir("photo").getAbsolutePath();
	}

	/**
	 * Where the local copy of a file lives: a recorded voice clip by its file name, or a
	 * downloaded one by its url (the last part of the url names the file).
	 */
	public static String getLocalFile(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		return new File(getStorageDir("voice"), name).getAbsolutePath();
	}

	// ------------------------------------------------------------------ phone and keyboard

	/** Opens the dialer with the number filled in. */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Focuses the view and shows the keyboard for it (once the view has been laid out). */
	public static void showSoftInput(final View view) {
		view.requestFocus();
		view.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	// ------------------------------------------------------------------ version

	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		Context context = getAppContext();
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static int getVersionCode() {
		try {
			return getPackageInfo().versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVerName() {
		try {
			return getPackageInfo().versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks the server for the newest version; when it is newer than this one, offers it and opens
	 * its address. At start (with a handler, which gets the answer back) nothing is said
	 * otherwise; from the settings (handler null) the user is told the version is current, or
	 * that the server could not be reached.
	 */
	public static void checkUpdate(final Context context, Handler handler) {
		final boolean fromSetting = handler == null;
		final Handler backHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
		final String url = getAppContext().getString(R.string.host_domain) + "/api/app/version";
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject version = null;
				try {
					JSONObject answer = JSON.parseObject(post(url));
					if (answer != null && answer.getBooleanValue("state"))
						version = answer.getJSONObject("returnObject");
				} catch (Exception e) {
					LogUtil.e("AppUtil", "checkUpdate " + e);
				}
				final JSONObject newest = version;
				backHandler.post(new Runnable() {
					@Override
					public void run() {
						onVersion(context, newest, fromSetting);
					}
				});
			}
		}).start();
	}

	private static void onVersion(final Context context, JSONObject newest, boolean fromSetting) {
		if (newest == null) {
			if (fromSetting)
				ToastUtil.showMessage(R.string.network_error);
			return;
		}
		if (newest.getIntValue("versionCode") <= getVersionCode()) {
			if (fromSetting)
				ToastUtil.showMessage("当前已是最新版本");
			return;
		}
		final String address = newest.getString("url");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = builder.create();
		String name = newest.getString("versionName");
		dialog.setMessage("发现新版本" + (StringUtil.isEmpty(name) ? "" : " " + name) + "，是否立即更新？");
		dialog.show();
	}

	/** An empty form POST; the answer's text. */
	private static String post(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// ------------------------------------------------------------------ misc

	/** Finishes every open activity (each HoloBaseActivity closes on this broadcast). */
	public static void AppExit() {
		getAppContext().sendBroadcast(new Intent(Constants.ACTION_EXIT));
	}

	/**
	 * The type argument T of the IAqCallBack<T> that the listener class implements, looked up
	 * through its superclasses too; Object when it has none.
	 */
	public static Type getIAqCallBackType(Class<?> listenerClass) {
		for (Class<?> c = listenerClass; c != null; c = c.getSuperclass()) {
			for (Type t : c.getGenericInterfaces()) {
				if (t instanceof ParameterizedType
						&& ((ParameterizedType) t).getRawType() == IAqCallBack.class) {
					return ((ParameterizedType) t).getActualTypeArguments()[0];
				}
			}
		}
		return Object.class;
	}

	// ------------------------------------------------------------------ location

	public interface OnLocationListener {
		void onLocationDone(BDLocation location);
	}

	private OnLocationListener mLocationListener;
	private LocationClient mLocationClient;

	public void setLocationListener(OnLocationListener listener) {
		mLocationListener = listener;
	}

	/**
	 * Asks once for the current location; the listener gets it on the main thread.
	 */
	public void StartLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getAppContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					mLocationClient.stop();
					if (mLocationListener != null)
						mLocationListener.onLocationDone(location);
				}
			});
		}
		mLocationClient.start();
	}
}
