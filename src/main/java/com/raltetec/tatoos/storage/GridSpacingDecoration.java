/*
 * Adds the same inset on all four sides of every item. Two neighbouring items therefore end up
 * twice the spacing apart, while the outer edges get the spacing once.
 */
package com.raltetec.tatoos.storage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces each item of a RecyclerView by the given number of pixels on every side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
