// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager, not served): lays the
// children out in rows from the top left, starting a new row when the next view does not fit or
// the row holds maxViewsInRow views; STRATEGY_FILL_VIEW shares a row's spare width among its views
// (the last row too with withLastRow(true)). Rows are top- and left-aligned, as the callers ask.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int STRATEGY_FILL_VIEW = 4;

    private int maxViewsInRow = Integer.MAX_VALUE;
    private boolean fillView, fillLastRow, scrollingEnabled;
    private int scroll, contentHeight;

    public interface IChildGravityResolver {
        int getItemGravity(int position);
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        public Builder setChildGravity(int gravity) {
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            maxViewsInRow = max;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            return this;
        }

        /**
         * The orientation is ignored in this stub, which always lays the items out in rows. The
         * library arranges them in columns when it is given its vertical orientation.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            fillView = strategy == STRATEGY_FILL_VIEW;
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            fillLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop(), used = 0;
        List<View> row = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = outerWidth(view);
            if (!row.isEmpty() && (used + w > width || row.size() >= maxViewsInRow)) {
                top = layoutRow(row, width - used, top, fillView);
                used = 0;
            }
            row.add(view);
            used += w;
        }
        contentHeight = layoutRow(row, width - used, top, fillView && fillLastRow) + getPaddingBottom();
        scroll = Math.max(0, Math.min(scroll, contentHeight - getHeight()));
        offsetChildrenVertical(-scroll);
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int layoutRow(List<View> row, int spare, int top, boolean fill) {
        int extra = fill && spare > 0 && !row.isEmpty() ? spare / row.size() : 0;
        int left = getPaddingLeft(), bottom = top;
        for (View view : row) {
            if (extra > 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth() + extra, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int right = left + outerWidth(view);
            int b = top + getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            layoutDecoratedWithMargins(view, left, top, right, b);
            left = right;
            bottom = Math.max(bottom, b);
        }
        row.clear();
        return bottom;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int d = Math.max(-scroll, Math.min(dy, contentHeight - getHeight() - scroll));
        scroll += d;
        offsetChildrenVertical(-d);
        return d;
    }
}
