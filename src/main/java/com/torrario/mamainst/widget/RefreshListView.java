/*
 * Adds load-more paging to a ListView, using an always-attached footer whose inner foot_layout is
 * shown while a page loads. onScroll records whether the last row is visible. When scrolling then
 * stops at the bottom, onScrollStateChanged calls onLoadMore once and shows the footer. The caller
 * must answer each request with loadComplete, which clears the loading flag, hides the footer and
 * can mark that no data remains.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torrario.mamainst.R;
import com.socks.library.KLog;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private View footerView;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Turned on by setOnLoadMoreListener; while false, no load is requested.
     */
    private boolean isCanLoadMore = false;

    /**
     * Written by onScroll and read only when the scroll state becomes idle.
     */
    private boolean isScrollToBottom;

    /**
     * Set just before onLoadMore and cleared only by loadComplete; if loadComplete is never
     * called, no further page is requested.
     */
    private boolean isLoadingMore = false;
    private boolean isNotMoreData;
    private View loadMoreView;
    private View noDataView;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public RefreshListView(Context context) {
        this(context, null);
    }

    void initView(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.foot_layout, null);

        // The footer row stays in the adapter count for good; only its inner view is toggled,
        // starting hidden.
        this.addFooterView(footerView);
        footerView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
        setOnScrollListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        KLog.v("call onScrollStateChanged scrollState " + scrollState + ", isNotMoreData = " + isNotMoreData + ",isLoadingMore = " + isLoadingMore);
        if (isNotMoreData) {
            switchFooterView(false);
            return;
        }

        // A load starts only when both conditions hold: scrolling has stopped, and the last scroll
        // left the final row visible.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollToBottom) {
            if (!isLoadingMore) {
                // Moves to the end so the footer row is in view when it appears.
                setSelection(getCount());
                if (onLoadMoreListener != null && isCanLoadMore && !isLoadingMore) {
                    isLoadingMore = true;
                    onLoadMoreListener.onLoadMore();
                    if (footerView != null && !isNotMoreData) {
                        KLog.v("add footerView isNotMoreData = " + isNotMoreData);
                        switchFooterView(true);
                    }
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (isNotMoreData) {
            switchFooterView(false);
            return;
        }

        // totalItemCount includes the footer. For example, with 20 data rows it is 21, so the
        // bottom counts as reached when position 20 is the last visible one.
        if (getLastVisiblePosition() == (totalItemCount - 1)) {
            KLog.v("call onScroll to bottom");
            isScrollToBottom = true;
        } else {
            isScrollToBottom = false;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        // Setting a listener also enables loading; call setCanLoadMore(false) afterwards to pause
        // it.
        isCanLoadMore = true;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public void loadComplete() {
        loadComplete(false);
    }

    /**
     * 加载完成
     */
    public void loadComplete(boolean isNotMoreData) {
        setNotMoreData(isNotMoreData);
        isLoadingMore = false;
        if (footerView != null) {
            KLog.v("Remove footerView isNotMoreData = " + isNotMoreData);
            switchFooterView(false);
            KLog.v("Remove footerView isNotMoreData end");
        }

    }

    /**
     * Changes visibility only when it differs from the requested state, so repeated calls from
     * scroll events are harmless.
     */
    private void switchFooterView(boolean isShow) {
        if (footerView != null) {
            View view = footerView.findViewById(R.id.foot_layout);
            if (isShow) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }

        }
    }

    public void setNotMoreData(boolean notMoreData) {
        isNotMoreData = notMoreData;
    }

    public void setFooterView(View footerView) {

    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        isCanLoadMore = canLoadMore;
    }

    public void setNoMoreDataView(View noMoreDataView) {
        this.noDataView = noMoreDataView;
    }



}
