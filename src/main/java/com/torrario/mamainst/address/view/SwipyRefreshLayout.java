/*
 * Wraps a scrolling list and turns vertical drags past its ends into refresh or load requests. A
 * drag is recognised in onInterceptTouchEvent, or in onTouchEvent when no child took the press.
 * findDragDirection accepts a drag only after the finger has moved past the touch slop and the
 * first scrollable descendant cannot scroll any further that way. On a release past the trigger
 * distance, the layout sets refreshing, shows its own progress bar at the matching edge and calls
 * the listener. While refreshing it neither intercepts nor handles drags until the caller passes
 * false to setRefreshing.
 */
package com.torrario.mamainst.address.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载：包住一个列表，列表在顶部时下拉触发 onRefresh，在底部时上拉触发 onLoad，
 * 刷新期间在顶部或底部显示进度条，由调用方 setRefreshing(false) 结束
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /**
         * 下拉刷新，index 为方向 {@link SwipyRefreshLayoutDirection#TOP}
         */
        void onRefresh(int index);

        /**
         * 上拉加载，index 为方向 {@link SwipyRefreshLayoutDirection#BOTTOM}
         */
        void onLoad(int index);
    }

    /**
     * Drag length in dp that a release must reach; the constructor scales it by screen density.
     */
    private static final int TRIGGER_DISTANCE_DP = 64;

    private OnRefreshListener listener;
    private final ProgressBar progressBar;
    private final int touchSlop;
    /**
     * Trigger distance in pixels: at density 3.0 it is 64 × 3 = 192 px, so a 150 px pull does
     * nothing and a 200 px pull fires.
     */
    private final float triggerDistance;

    private boolean refreshing;
    /**
     * Y of the press in this view's coordinates; every drag distance is measured from here, not
     * from the previous move.
     */
    private float downY;
    /**
     * 正在拖动的方向，没有拖动时为 null
     */
    private SwipyRefreshLayoutDirection dragDirection;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // The bar is 40 dp square, for example 120 px at density 3.0; it starts at top centre and
        // showProgress moves it.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        // The bar is itself a child, which is why getScrollTarget has to skip it when it looks for
        // the list.
        addView(progressBar, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 显示或隐藏刷新进度，不会回调监听
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            progressBar.setVisibility(View.GONE);
        } else {
            // The current drag chooses the edge, so a pull-up release shows the bar at the bottom;
            // an outside call made with no drag under way has a null direction and puts the bar at
            // the top.
            showProgress(dragDirection == SwipyRefreshLayoutDirection.BOTTOM
                    ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP);
        }
    }

    private void showProgress(SwipyRefreshLayoutDirection at) {
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.gravity = (at == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP)
                | Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.VISIBLE);
        // Raised above the wrapped content, which would otherwise be drawn over the bar.
        progressBar.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing nothing is intercepted, so the children keep scrolling
        // normally.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move from the whole distance since the press; a non-null
                // result makes the method return true, which takes the rest of the gesture from
                // the child and sends it to onTouchEvent.
                dragDirection = findDragDirection(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = null;
                break;
        }
        return dragDirection != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 内容没有处理按下事件时，由这里接着处理拖动
                downY = ev.getY();
                dragDirection = null;
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Set at most once per gesture here, so a pull that later reverses keeps its first
                // direction.
                if (dragDirection == null) {
                    dragDirection = findDragDirection(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                SwipyRefreshLayoutDirection released = dragDirection;
                // Positive for a pull down and negative for a pull up. Example at density 3.0:
                // press at 100 and release at 300 during a top drag gives 200 ≥ 192, so onRefresh
                // fires.
                float distance = ev.getY() - downY;
                if (released == SwipyRefreshLayoutDirection.TOP && distance >= triggerDistance) {
                    // Runs before dragDirection is cleared so that the progress bar lands on the
                    // side of the drag.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(SwipyRefreshLayoutDirection.TOP.ordinal());
                    }
                } else if (released == SwipyRefreshLayoutDirection.BOTTOM && -distance >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onLoad(SwipyRefreshLayoutDirection.BOTTOM.ordinal());
                    }
                }
                dragDirection = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = null;
                return true;
        }
        return true;
    }

    /**
     * 拖动距离超过 touchSlop 且内容已在顶部（下拉）或底部（上拉）时，返回拖动方向
     */
    private SwipyRefreshLayoutDirection findDragDirection(float dy) {
        View target = getScrollTarget(this);
        // canScrollVertically(-1) is true while the list can still move toward its top, so a pull
        // down counts only once it cannot; with no scrollable child, both directions are allowed.
        if (dy > touchSlop && (target == null || !target.canScrollVertically(-1))) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && (target == null || !target.canScrollVertically(1))) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    /**
     * 包住的内容里第一个可以滚动的列表
     */
    private View getScrollTarget(ViewGroup group) {
        // Depth-first in child order: each nested group is searched completely before its next
        // sibling, and the first AbsListView, RecyclerView or ScrollView found is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == progressBar) {
                continue;
            }
            if (child instanceof AbsListView || child instanceof RecyclerView || child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View target = getScrollTarget((ViewGroup) child);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }
}
