// Stand-in for ChipsLayoutManager's SpacingItemDecoration (not served): puts the given horizontal
// and vertical spacing between items (half of it on each side of every item).
package com.beloo.widget.chipslayoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal, vertical;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        horizontal = horizontalSpacing;
        vertical = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
