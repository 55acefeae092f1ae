/*
 * Stand-in for the pull-to-refresh list com.handmark.pulltorefresh.library.PullToRefreshListView:
 * a vertical layout holding a status line and, below it, a ListView built in code. Pulling down
 * while the list is at its top and letting go past a threshold refreshes, as setRefreshing() does;
 * scrolling to the last item reports OnLastItemVisibleListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final TextView mHeader;
    private final FrameLayout mListFrame;
    private final ListView mListView;

    private OnRefreshListener mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mRefreshing;
    private boolean mLastItemVisible;

    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mDownY;
    private boolean mPulling;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        // The header is a plain text line with fixed labels, and the list does not slide down with
        // the pull, unlike the library's loading layout, whose labels can be changed and which
        // scrolls into view as the user pulls.
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mHeader.setPadding(pad, pad, pad, pad);
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mListFrame = new FrameLayout(context);
        addView(mListFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mListView = new ListView(context);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Fires once each time the last item comes into view while the list scrolls.
                boolean lastVisible = totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
                // The library reports the last item once scrolling comes to rest; this stub
                // reports it from onScroll instead, and never when every item already fits on
                // screen, since visibleItemCount must then be smaller than totalItemCount.
                if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null
                        && view.getChildCount() > 0 && visibleItemCount < totalItemCount) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastVisible;
            }
        });
        mListFrame.addView(mListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * Shows the refreshing line and asks the listener to refresh; a second call before
     * onRefreshComplete() does nothing.
     */
    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setText("正在刷新...");
        mHeader.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mHeader.setVisibility(View.GONE);
    }

    /**
     * The list shows the view while its adapter is empty (and hides itself). A view that is not
     * in a layout yet is put where the list is; one that is stays where it is.
     */
    public void setEmptyView(View emptyView) {
        // The library takes an empty view out of any parent it already has and puts it in its own
        // frame; this stub moves only a view without a parent.
        if (emptyView.getParent() == null) {
            mListFrame.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        mListView.setEmptyView(emptyView);
    }

    private boolean isListAtTop() {
        if (mListView.getVisibility() != View.VISIBLE || mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return super.onTouchEvent(ev);
        }
        float distance = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (an empty list): follow it here so it can be a pull.
                mDownY = ev.getY();
                mPulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && distance > mTouchSlop && isListAtTop()) {
                    mPulling = true;
                }
                if (mPulling) {
                    mHeader.setText(distance >= mPullThreshold ? "松开刷新" : "下拉刷新");
                    mHeader.setVisibility(distance > mTouchSlop ? View.VISIBLE : View.GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    mHeader.setVisibility(View.GONE);
                    if (distance >= mPullThreshold) {
                        setRefreshing();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mHeader.setVisibility(View.GONE);
                return true;
            default:
                return true;
        }
    }
}
