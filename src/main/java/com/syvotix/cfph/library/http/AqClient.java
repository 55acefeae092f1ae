/*
 * Wraps AQuery with a fluent, per-request setup and one GET/POST entry point that parses JSON
 * replies for an IAqCallBack. The builder calls cache, refresh, jsonType and transformer set
 * fields that dohttpRequest reads once. It clears the type and transformer settings before the
 * request is sent and the file-cache settings after it; refresh stays set. Each request carries
 * the stored "avos.sess" cookie and the current user's session token, and a reply with a new
 * "avos.sess" cookie replaces the stored one. Parsing runs in a Transformer, then jsonCallback
 * reports a null result as onHttpFailure and anything else as onHttpSuccess.
 */
package com.syvotix.cfph.library.http;

import android.content.Context;

import com.alibaba.fastjson.parser.Feature;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.LocalStorage;
import com.syvotix.cfph.library.util.LogUtil;
import com.syvotix.cfph.library.util.StringUtil;

import org.apache.http.cookie.Cookie;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AqClient extends AQuery {

	static final String sessionTokenField = "x-avoscloud-session-token";
	static final String applicationIdField = "x-avoscloud-application-id";

	public AqClient(Context context) {
		super(context);
		AQUtility.setDebug(LogUtil.isDebug);
		// Keys meant to be left out of the cache key; AQuery 0.25.9 has no way to pass them.
		this.removeKey = new ArrayList<String>();
		removeKey.add("latitude");
		removeKey.add("longitude");
	}

	public static AqClient with(Context context) {
		return new AqClient(context);
	}

	boolean fileCache;
	boolean refreshData;
	ArrayList<String> removeKey;
	long expireTime = 30000;

	public AqClient cache(boolean useCache) {
		this.fileCache = useCache;
		return this;
	}

	public AqClient cache(long expire) {
		// A non-positive expire keeps the current expireTime (30000 ms unless changed) but still
		// turns the file cache on.
		if (expire > 0)
			expireTime = expire;
		cache(true);
		return this;
	}

	public AqClient refresh(boolean isRefresh) {
		this.refreshData = isRefresh;
		return this;
	}

	Class<?> mJsonType;

	public <T> AqClient jsonType(Class<T> jsonType) {
		mJsonType = jsonType;
		return this;
	}

	Type mBackType;

	public <T> AqClient jsonType(Type jsonType) {
		mBackType = jsonType;
		return this;
	}

	IMyTransformer myTransformer;

	public AqClient transformer(IMyTransformer transformer) {
		myTransformer = transformer;
		return this;
	}

	public void get(String url) {
		get(url, null, null);
	}

	public void get(String url, IAqCallBack<Object> listener) {
		get(url, null, listener);
	}

	public void get(String url, Map<String, Object> params) {
		get(url, params, null);
	}

	public <T> void get(String url, Map<String, Object> params,
			IAqCallBack<T> listener) {
		dohttpRequest(url, params, listener, AQuery.METHOD_GET);
	}

	public void get_WithCache(String url) {
		get_WithCache(url, null, null);
	}

	public <T> void get_WithCache(String url, IAqCallBack<T> listener) {
		get_WithCache(url, null, listener);
	}

	public void get_WithCache(String url, Map<String, Object> params) {
		get_WithCache(url, params, null);
	}

	public <T> void get_WithCache(String url, Map<String, Object> params,
			IAqCallBack<T> listener) {
		// Turns the file cache on for this one request; dohttpRequest turns it off again after
		// sending.
		cache(true);
		get(url, params, listener);
	}

	public <T> void post(String url) {
		post(url, null, null);
	}

	public <T> void post(String url, IAqCallBack<T> listener) {
		post(url, null, listener);
	}

	public <T> void post(String url, Map<String, Object> params,
			IAqCallBack<T> listener) {
		dohttpRequest(url, params, listener, AQuery.METHOD_POST);
	}

	public <T> void post_WithCache(String url, IAqCallBack<T> listener) {
		post_WithCache(url, null, listener);
	}

	public <T> void post_WithCache(String url, Map<String, Object> params,
			IAqCallBack<T> listener) {
		cache(true);
		post(url, params, listener);
	}

	private String signRequest() {
		long ts = AVUtils.getCurrentTimestamp();

		// Returns the lower-case md5 of the timestamp joined to the client key, then a comma and
		// the timestamp.
		return "" + AVUtils.md5(ts + AVOSCloud.clientKey).toLowerCase() + ","
				+ ts;
	}

	Map<String, String> getLocalCookies() {
		Map<String, String> localCookies = null;
		// Returns null, not an empty map, when no session cookie is stored.
		if (StringUtil.isEmpty(LocalStorage.getCookie("avos.sess")) == false) {
			localCookies = new HashMap<String, String>();
			localCookies.put("avos.sess", LocalStorage.getCookie("avos.sess"));
		}
		return localCookies;
	}

	private static boolean isRelogin = false;

	public <X> void dohttpRequest(String url, Map<String, Object> params,
			IAqCallBack<X> listener, int method) {
		if (listener != null)
			listener.onHttpStarted();
		// Copied into finals because the callback and the transformer run after the fields are
		// cleared for the next request.
		final Class<?> jsonType = this.mJsonType;
		final Type backType = this.mBackType;
		AjaxCallback<Object> callback = new AjaxCallback<Object>() {
			public void callback(String url, Object obj, AjaxStatus status) {
				String sess = null;
				// When the reply holds several "avos.sess" cookies, the last one is kept and
				// stored for later requests.
				if (status.getCookies() != null)
					for (Cookie cookie : status.getCookies())
						if ("avos.sess".equals(cookie.getName()))
							sess = cookie.getValue();
				if (!StringUtil.isEmpty(sess)) {
					LocalStorage.setCookie("avos.sess", sess);
				}
				if (listener != null) {
					if (jsonType != null) {
						jsonCallback(url, obj, status, listener, jsonType, this);
					} else {
						jsonCallback(url, obj, status, listener, null, this);
					}
				}
			}
		};

		if (fileCache) {
			callback.fileCache(true).expire(expireTime);
		}
		if (refreshData) {
			callback.refresh(true);
		}
		// getLocalCookies reads storage and builds a new map on each call, so the stored cookie is
		// read up to three times here.
		if (getLocalCookies() != null && getLocalCookies().size() > 0)
			for (Map.Entry<String, String> cookie : getLocalCookies().entrySet())
				callback.cookie(cookie.getKey(), cookie.getValue());
		if (params == null && method == AQuery.METHOD_POST)
			params = new HashMap<String, Object>();
		// setAgent is static on AjaxCallback, so the agent applies to every later request, not
		// only this one.
		AjaxCallback.setAgent("android-" + AppUtil.getVersionCode() + "-"
				+ AppUtil.getVerName());
		AVUser currAVUser = AVUser.getCurrentUser();
        if(currAVUser!=null){
            LogUtil.e(this.getClass().getSimpleName(),"sessionTokenField==============>"+ (currAVUser.getSessionToken() != null ? "set" : "null"));
            // The header is sent only when a user is logged in; a user without a token sends an
            // empty value.
            callback.header(sessionTokenField, currAVUser !=null && currAVUser.getSessionToken() != null?currAVUser.getSessionToken():"");
        }

		// AQuery 0.25.9 hands the answer to the transformer only when the callback has a type.
		callback.url(url).method(method).params(params).type(Object.class);
		if (listener != null) {
			final IMyTransformer myTrans = myTransformer;
			Transformer transformer = new Transformer() {
				@SuppressWarnings("unchecked")
				public <T> T transform(String url, Class<T> type,
						String encoding, byte[] data, AjaxStatus status) {
					Object result = null;
					String json = null;
					// length >= 0 holds for any array, so only null data is skipped.
					if (data != null && data.length >= 0) {
						try {
							json = new String(data, encoding);
							LogUtil.e("request back:" + json);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!StringUtil.isEmpty(json)) {
							try {
								// Picks the target type. With neither jsonType set, the type comes
								// from the listener's IAqCallBack type argument. A Type given to
								// jsonType(Type) takes priority over a Class.
								if (jsonType == null && backType == null) {
									if (listener != null) {
										Type t = AppUtil
												.getIAqCallBackType(listener
														.getClass());
										// wrap a bare list response so it parses as a list entity
										if (t.toString().indexOf("IListEntity") > 0) {
											// Example: a reply "[{...}]" with no "code", "total",
											// "rows" or "Rows" key becomes
											// {"total":1,"rows":[{...}]}. Each indexOf(...) < 1
											// test also treats a match at index 0 as not found.
											if (json.indexOf("\"code\"") < 1) {
												if (json.indexOf("\"total\":") < 1
														&& json.indexOf("\"rows\":") < 1 && json.indexOf("\"Rows\":") < 1) {
													json = "{\"total\":1,\"rows\":"
															+ json + "}";
												}
											}
										}
										result = JsonUtil.parseObject(
												json, t);
									}
								}
								else if (backType != null) {

									result = JsonUtil.parseObject(json,
											backType, new Feature[0]);

								} else {
									result = JsonUtil.parseObject(json,
											jsonType);
								}
							} catch (Exception ex) {

								// A parse failure leaves result null, which jsonCallback reports
								// as a network error with the status code.
								ex.printStackTrace();
							}

							// The transformer runs on the parsed object before the object reaches
							// the listener, and only when parsing gave a result.
							if (result != null && myTrans != null) {
								myTrans.transform(result);
							}
						}

					}
					return (T) result;
				}
			};
			callback.transformer(transformer);
		}
		// Cleared before ajax so that the next request on this client starts without them;
		// refreshData is not cleared.
		mJsonType = null;
		myTransformer = null;
		mBackType = null;
		ajax(callback);
		// Reset after ajax, so a cache setting applies to one request only.
		if (fileCache) {
			expireTime = 30000;
			fileCache = false;
		}
	}

	private <T> void jsonCallback(String url, Object obj, AjaxStatus status,
								  IAqCallBack<T> listener, Class<?> jsonType,
								  AjaxCallback<Object> ajcallback) {

		if (obj != null) {
			if (obj instanceof BaseStatus) {
				BaseStatus result = (BaseStatus) obj;
				if (result != null) {
					listener.onHttpSuccess((T)result);
				} else {
					listener.onHttpFailure(new Exception(StringUtil
							.getString(R.string.network_error)));
				}
			}
			else{    
			
			listener.onHttpSuccess((T)obj);
			}
		} else {
			// Example: a 404 with no parsed body gives the network_error string followed by
			// "(404)".
			listener.onHttpFailure(new Exception(StringUtil
					.getString(R.string.network_error)
					+ "("
					+ status.getCode()
					+ ")"));
		}
	}
}
