package com.syvotix.cfph.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept as java-serialized files in the app's files dir, one file per key; and cookies in
 * SharedPreferences.
 */
public class LocalStorage {

	private static final String COOKIE_PREFS = "cookies";

	/**
	 * Saving null deletes the key's file. Returns false when the object cannot be written (for
	 * example, it is not Serializable).
	 */
	public static synchronized boolean saveObject(Object obj, String key) {
		File file = getFile(key);
		if (obj == null) {
			return !file.exists() || file.delete();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			LogUtil.e("LocalStorage", "saveObject " + key + " " + e);
			file.delete();
			return false;
		} finally {
			close(out);
		}
	}

	/** Null when nothing is stored for the key or the file cannot be read. */
	public static synchronized Object getObject(String key) {
		File file = getFile(key);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			LogUtil.e("LocalStorage", "getObject " + key + " " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/** "" when the cookie is not set. */
	public static String getCookie(String name) {
		return getCookies().getString(name, "");
	}

	public static void setCookie(String name, String value) {
		getCookies().edit().putString(name, value).commit();
	}

	private static SharedPreferences getCookies() {
		return AppUtil.getAppContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
	}

	private static File getFile(String key) {
		return new File(AppUtil.getAppContext().getFilesDir(), key);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
