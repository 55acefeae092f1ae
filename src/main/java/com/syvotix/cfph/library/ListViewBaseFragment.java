package com.syvotix.cfph.library;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.http.IMyTransformer;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;

/**
 * A paged pull-to-refresh list of E rows loaded from mApiUrl as T ({"total","rows"}). Pulling
 * down reloads page 1; reaching the end loads the next page while the pages loaded hold fewer
 * rows than total. Each row is inflated from mLayout_View_item and bound by BindItemView with
 * mEntityBean set to the row and aqClient rooted on it. It receives EventBus events while it
 * exists.
 */
public abstract class ListViewBaseFragment<T extends IListEntity<E>, E> extends HoloBaseFragment<T>
		implements IMyTransformer<T> {

	protected PullToRefreshListView mListView;
	protected EntityListAdapter mAdapter;
	/** Page being shown or loaded; 1 = first page. */
	protected int mPageIndex = 1;
	/** Rows asked for per page. */
	protected int mPageSize = 10;
	/** Picture shown when the list has no rows; 0 for none. */
	protected int mDataEmptyImgId;
	protected ImageView mDataEmptyView;
	/** The row being bound (hides the base's T mEntityBean). */
	protected E mEntityBean;

	private int mTotal;
	private boolean isLoading;

	/**
	 * Long press copies the view's tag text to the clipboard.
	 */
	protected View.OnLongClickListener onCopyClickLisener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag() == null) {
				return false;
			}
			ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(null, v.getTag().toString()));
			ToastUtil.showMessage(R.string.lib_copied);
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus handler for DataChangeEvent. Nothing by default. (HoloBaseFragment has none:
	 * PubWeiboFrag calls its own onEvent(null), which another onEvent there would make ambiguous.)
	 */
	public void onEvent(DataChangeEvent dataEvent) {
	}

	/**
	 * Each showing starts again from page 1.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPageIndex = 1;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * layout must hold the list (base_listview_list) and the empty picture (base_listview_empty);
	 * 0 takes base_listview.
	 */
	@Override
	public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
		View v = super.LoadView(inflater, container, layout != 0 ? layout : R.layout.base_listview);
		mListView = (PullToRefreshListView) v.findViewById(R.id.base_listview_list);
		mDataEmptyView = (ImageView) v.findViewById(R.id.base_listview_empty);
		if (mAdapter == null) {
			mAdapter = new EntityListAdapter();
		}
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageIndex = 1;
				isDataRefresh = true;
				onLoadData(mParams, mApiUrl);
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading && mPageIndex * mPageSize < mTotal) {
					mPageIndex++;
					onLoadData(mParams, mApiUrl);
				}
			}
		});
		return v;
	}

	/**
	 * Loads page mPageIndex (page 1 when isDataRefresh is set). An empty url empties the list.
	 */
	@Override
	public void onLoadData(Map<String, Object> params, String apiUrl) {
		if (isDataRefresh) {
			mPageIndex = 1;
		}
		if (StringUtil.isEmpty(apiUrl)) {
			isDataRefresh = false;
			if (mAdapter != null) {
				mAdapter.setList(null);
				updateEmptyView();
			}
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			return;
		}
		params.put("page", mPageIndex);
		params.put("rows", mPageSize);
		isLoading = true;
		super.onLoadData(params, apiUrl);
	}

	@Override
	IMyTransformer<T> getLoadTransformer() {
		return this;
	}

	/**
	 * Called by AqClient on each parsed page before its rows are shown. Nothing by default.
	 */
	@Override
	public void transform(T listBean) {
	}

	@Override
	void onLoadResult(T result, Exception error) {
		isLoading = false;
		isDataRefresh = false;
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		if (getActivity() == null) {
			return;
		}
		if (result == null || (!result.getState() && result.getRows() == null)) {
			// The page was not loaded, so reaching the end asks for it again.
			if (mPageIndex > 1) {
				mPageIndex--;
			}
			String msg = error != null ? error.getMessage() : (result != null ? result.getMessage() : null);
			if (!StringUtil.isEmpty(msg)) {
				ToastUtil.showMessage(msg);
			}
			return;
		}
		mTotal = result.getTotal();
		if (mPageIndex <= 1) {
			mAdapter.setList(result.getRows());
		} else {
			mAdapter.addList(result.getRows());
		}
		updateEmptyView();
		LoadUI(result);
		isDataLoad = true;
	}

	private void updateEmptyView() {
		if (mDataEmptyView == null) {
			return;
		}
		if (mAdapter.getCount() == 0 && mDataEmptyImgId != 0) {
			mDataEmptyView.setImageResource(mDataEmptyImgId);
			mDataEmptyView.setVisibility(View.VISIBLE);
		} else {
			mDataEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds one row: itemView is the row view (inflated from mLayout_View_item), mEntityBean the
	 * row and aqClient rooted on it. Returns the row view.
	 */
	public abstract View BindItemView(int position, View itemView, ViewGroup parent);

	/**
	 * The rows shown, in order.
	 */
	protected class EntityListAdapter extends BaseAdapter {
		private final List<E> mList = new ArrayList<E>();

		public List<E> getList() {
			return mList;
		}

		void setList(List<E> rows) {
			mList.clear();
			if (rows != null) {
				mList.addAll(rows);
			}
			notifyDataSetChanged();
		}

		void addList(List<E> rows) {
			if (rows != null) {
				mList.addAll(rows);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public E getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(mLayout_View_item, parent, false);
			}
			mEntityBean = mList.get(position);
			aqClient.recycle(convertView);
			return BindItemView(position, convertView, parent);
		}
	}
}
