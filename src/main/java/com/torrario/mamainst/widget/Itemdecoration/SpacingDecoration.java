/*
 * Sets per-item offsets for a RecyclerView from a horizontal spacing, a vertical spacing and an
 * edge flag, choosing the scheme by layout manager. Grids split the horizontal spacing across
 * columns, horizontal linear lists space items left to right, and any other manager is treated as
 * a vertical list. Items without an adapter position get no change.
 */
package com.torrario.mamainst.widget.Itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距
 * hSpacing：同一行相邻条目的水平间距（px）
 * vSpacing：相邻两行的垂直间距（px）
 * includeEdge：列表四周是否也留出间距
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int hSpacing;
    private int vSpacing;
    private boolean includeEdge;

    public SpacingDecoration(int hSpacing, int vSpacing, boolean includeEdge) {
        this.hSpacing = hSpacing;
        this.vSpacing = vSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION can occur, for example for a removed item; returning early leaves outRect
        // unchanged.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The item count from state is used to recognise the last item for the edge offsets.
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grid check must come first, or
        // grids would take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            // 网格（纵向）：按所在的列分配水平间距，第二行起留出垂直间距
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = gridLayoutManager.getSpanCount();
            int spanIndex = params.getSpanIndex();
            int spanSize = params.getSpanSize();
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            // The row comes from the span lookup, so items spanning several columns are counted
            // correctly for the first-row checks.
            int row = lookup.getSpanGroupIndex(position, spanCount);
            if (includeEdge) {
                // With edges, left = h − h·i/n and right = h·(i+size)/n, so neighbours sum to h
                // and the outer edges get h; for n=3, h=30 the left/right pairs are 30/10, 20/20
                // and 10/30.
                outRect.left = hSpacing - hSpacing * spanIndex / spanCount;
                outRect.right = hSpacing * (spanIndex + spanSize) / spanCount;
                outRect.top = row == 0 ? vSpacing : 0;
                outRect.bottom = vSpacing;
            } else {
                // Without edges, left = h·i/n and right = h − h·(i+size)/n, so the outer edges get
                // 0 and each gap sums to h; for n=3, h=30 the pairs are 0/20, 10/10 and 20/0.
                outRect.left = hSpacing * spanIndex / spanCount;
                outRect.right = hSpacing - hSpacing * (spanIndex + spanSize) / spanCount;
                // Only rows after the first get a top offset, and the bottom stays 0, so each row
                // gap is exactly vSpacing.
                outRect.top = row > 0 ? vSpacing : 0;
                outRect.bottom = 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // 横向列表：条目之间留出水平间距
            outRect.left = position > 0 || includeEdge ? hSpacing : 0;
            // Every item except the first gets left spacing, or all items do with edges; only with
            // edges does the last item also get right spacing, so each gap is hSpacing once.
            outRect.right = includeEdge && position == itemCount - 1 ? hSpacing : 0;
            outRect.top = includeEdge ? vSpacing : 0;
            outRect.bottom = includeEdge ? vSpacing : 0;
        } else {
            // 纵向列表：条目之间留出垂直间距
            outRect.top = position > 0 || includeEdge ? vSpacing : 0;
            // Same scheme vertically: top spacing before every item except the first (or all items
            // with edges), and bottom spacing only on the last item with edges.
            outRect.bottom = includeEdge && position == itemCount - 1 ? vSpacing : 0;
            outRect.left = includeEdge ? hSpacing : 0;
            outRect.right = includeEdge ? hSpacing : 0;
        }
    }
}
