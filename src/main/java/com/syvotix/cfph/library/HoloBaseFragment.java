package com.syvotix.cfph.library;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.syvotix.cfph.library.http.AqClient;
import com.syvotix.cfph.library.http.IAqCallBack;
import com.syvotix.cfph.library.http.IMyTransformer;
import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.model.BaseStatus;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.AppTitleBar;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

/**
 * Base of every screen. onCreate runs Fragment_Load; the view is built once by LoadView and kept,
 * so showing the fragment again reuses it. Each time the view is shown: LoadView (first time
 * only), then setTitle, then onLoadData(mParams, mApiUrl), whose parsed answer (of type T) goes to
 * LoadUI. Navigation, dialogs and toasts go through the host activity's ToastUtil.
 */
public abstract class HoloBaseFragment<T> extends Fragment {

	protected String mTitle;
	/** Layout inflated inside the base layout by LoadView; 0 for none. */
	protected int mLayout_View_main;
	/** Row layout of the list base, content layout of the scroll base. */
	protected int mLayout_View_item;
	/** Data loaded each time the fragment is shown; empty for none. */
	protected String mApiUrl;
	protected Map<String, Object> mParams = new HashMap<String, Object>();
	protected T mEntityBean;
	/** objectId of the signed-in user, null when signed out. */
	protected String mUserID;
	/** The "_id" argument. */
	protected String mKeyID;
	protected boolean mIsFirstShow;
	/** Set by a caller that wants the next load fresh; cleared when the load answers. */
	protected boolean isDataRefresh;
	/** true once a load has answered. */
	protected boolean isDataLoad;
	protected int mainFrmCode;
	/** Root view built by LoadView. */
	protected View convertView;
	/** Rooted on convertView by LoadView. */
	protected AqClient aqClient;
	protected ImageGet mImageLoader;
	protected AppTitleBar mTitleBar;
	protected ToastUtil mToastUtil;

	/**
	 * Sets up the fields (title, layouts, url, params) before the view is built.
	 */
	protected abstract void Fragment_Load();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastUtil = getHostToastUtil();
		AVUser user = AVUser.getCurrentUser();
		mUserID = user != null ? user.getObjectId() : null;
		mImageLoader = new ImageGet(getActivity(), 400);

		Bundle args = getArguments();
		if (args != null && args.containsKey("_id")) {
			mKeyID = args.getString("_id");
		}
		Fragment_Load();
		// A title passed by the caller wins over the fragment's default one.
		if (args != null && !StringUtil.isEmpty(args.getString("_title"))) {
			mTitle = args.getString("_title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (convertView == null) {
			convertView = LoadView(inflater, container, mLayout_View_main);
		} else if (convertView.getParent() instanceof ViewGroup) {
			// The kept view still hangs in the container of its last showing.
			((ViewGroup) convertView.getParent()).removeView(convertView);
		}
		setTitle();
		onLoadData(mParams, mApiUrl);
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mToastUtil = getHostToastUtil();
		if (mToastUtil != null) {
			mToastUtil.setCurrentFragment(this);
		}
	}

	private ToastUtil getHostToastUtil() {
		android.app.Activity act = getActivity();
		if (act instanceof HoloBaseActivity) {
			return ((HoloBaseActivity) act).getToastUtil();
		}
		if (act instanceof Activity) {
			return new ToastUtil((Activity) act);
		}
		return null;
	}

	/**
	 * Inflates the base layout with layout (when not 0) inside it, keeps it as convertView and
	 * roots aqClient on it.
	 */
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v = inflater.inflate(R.layout.base_fragment, container, false);
		if (layout != 0) {
			inflater.inflate(layout, (ViewGroup) v, true);
		}
		convertView = v;
		aqClient = new AqClient(getActivity());
		aqClient.recycle(v);
		return v;
	}

	/**
	 * Shows mTitle in the activity's title bar and resets its buttons: the right side hidden, the
	 * left one a back button, except on a root screen (the first fragment or a tab).
	 */
	public void setTitle() {
		mTitleBar = null;
		if (getActivity() instanceof HoloBaseActivity) {
			mTitleBar = ((HoloBaseActivity) getActivity()).getTitleBar();
		}
		if (mTitleBar == null) {
			return;
		}
		if (!StringUtil.isEmpty(mTitle)) {
			mTitleBar.setTitle(mTitle);
		}
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setRightBtnShow(false);
		String tag = getTag();
		if (tag == null || tag.equals("FirstFrag") || tag.startsWith("tab_")) {
			mTitleBar.setLeftBtnShow(false);
		} else {
			mTitleBar.setLeftButton(R.drawable.title_backbtn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * Posts params to apiUrl and hands the answer, parsed as T, to LoadUI. An empty url loads
	 * nothing.
	 */
	public void onLoadData(Map<String, Object> params, String apiUrl) {
		if (StringUtil.isEmpty(apiUrl) || aqClient == null) {
			return;
		}
		aqClient.refresh(isDataRefresh);
		IMyTransformer<T> transformer = getLoadTransformer();
		if (transformer != null) {
			aqClient.transformer(transformer);
		}
		aqClient.jsonType(getEntityType()).post(apiUrl, params, new IAqCallBack<T>() {
			@Override
			public void onHttpStarted() {
			}

			@Override
			public void onHttpSuccess(T result) {
				onLoadResult(result, null);
			}

			@Override
			public void onHttpFailure(Exception e) {
				onLoadResult(null, e);
			}
		});
	}

	/**
	 * Transformer handed to AqClient with each load; the list base gives itself.
	 */
	IMyTransformer<T> getLoadTransformer() {
		return null;
	}

	/**
	 * Answer of onLoadData: result, or null with the error.
	 */
	void onLoadResult(T result, Exception error) {
		isDataRefresh = false;
		if (getActivity() == null) {
			return;
		}
		if (result == null) {
			if (error != null) {
				ToastUtil.showMessage(error.getMessage());
			}
			return;
		}
		mEntityBean = result;
		LoadUI(result);
		isDataLoad = true;
	}

	/**
	 * The type argument T as the concrete fragment class fixes it, resolved through the class
	 * hierarchy (a raw use such as WebViewFrag falls back to the bound of its type variable).
	 */
	Type getEntityType() {
		Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
		Class<?> c = getClass();
		while (c != null && c != HoloBaseFragment.class) {
			Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) sup;
				Class<?> raw = (Class<?>) pt.getRawType();
				Type[] actual = pt.getActualTypeArguments();
				TypeVariable<?>[] vars = raw.getTypeParameters();
				for (int i = 0; i < vars.length && i < actual.length; i++) {
					Type a = actual[i];
					if (a instanceof TypeVariable && bound.containsKey(a)) {
						a = bound.get(a);
					}
					bound.put(vars[i], a);
				}
				c = raw;
			} else {
				c = (Class<?>) sup;
			}
		}
		Type t = bound.get(HoloBaseFragment.class.getTypeParameters()[0]);
		if (t instanceof TypeVariable) {
			t = ((TypeVariable<?>) t).getBounds()[0];
		}
		if (t == null || t == Object.class) {
			t = BaseStatus.class;
		}
		return t;
	}

	/**
	 * Shows a loaded answer. Nothing by default.
	 */
	protected void LoadUI(T bean) {
	}

	/**
	 * Posts params to url behind a wait dialog and hands the answer to PostBack with
	 * requestCode. A failed request or a refused answer is shown as a toast.
	 */
	protected void PostData(Map<String, Object> params, String url, final int requestCode) {
		showPostDialog();
		aqClient.jsonType(BaseStatus.class).post(url, params, new IAqCallBack<BaseStatus>() {
			@Override
			public void onHttpStarted() {
			}

			@Override
			public void onHttpSuccess(BaseStatus result) {
				dismissWaitingDialog();
				if (!result.getState() && !StringUtil.isEmpty(result.getMessage())) {
					ToastUtil.showMessage(result.getMessage());
				}
				PostBack(result, requestCode);
			}

			@Override
			public void onHttpFailure(Exception e) {
				dismissWaitingDialog();
				ToastUtil.showMessage(e.getMessage());
			}
		});
	}

	/**
	 * Answer of PostData. Nothing by default.
	 */
	protected void PostBack(BaseStatus bean, int requestCode) {
	}

	/**
	 * Leaves this screen: pops the fragment stack (at the root, the press-again-to-exit logic).
	 */
	public void onBackPressed() {
		mToastUtil.popFragment();
	}

	public <X extends HoloBaseFragment<?>> void showFragment(Class<X> classz) {
		mToastUtil.showFragment(classz);
	}

	public <X extends HoloBaseFragment<?>> void showFragment(Class<X> classz, Bundle args) {
		mToastUtil.showFragment(classz, args);
	}

	public void Confirm(String msg, ToastUtil.OnDailogClickListener okListener) {
		mToastUtil.Confirm(msg, okListener);
	}

	public void Confirm(int resid, ToastUtil.OnDailogClickListener okListener) {
		mToastUtil.Confirm(resid, okListener);
	}

	public void Alert(String msg) {
		mToastUtil.Alert(msg);
	}

	public void showPostDialog() {
		mToastUtil.showPostDialog();
	}

	public void dismissWaitingDialog() {
		mToastUtil.dismissWaitingDialog();
	}

	public AVUser getCurrentUser() {
		return AVUser.getCurrentUser();
	}
}
