/*
 * Gives every cell the same spacing on all four sides and paints those gaps in one colour behind
 * the cells. Each cell gets the full spacing on its own sides, so the gap between two neighbours
 * is twice the spacing, while the outer edges get it once.
 */
package com.albetia.youguang.view.commonview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of the given width (px) in the given colour around the cells of a grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final Paint paint = new Paint();

    public GridSpacingItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // For example, spacing 8 gives 16 px between neighbouring cells and 8 px at the grid's
        // outer edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Four strips per child: the top and bottom strips also span the corners, and the side
            // strips cover only the child's height, so no corner is painted twice.
            c.drawRect(child.getLeft() - spacing, child.getTop() - spacing, child.getRight() + spacing, child.getTop(), paint);
            c.drawRect(child.getLeft() - spacing, child.getBottom(), child.getRight() + spacing, child.getBottom() + spacing, paint);
            c.drawRect(child.getLeft() - spacing, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + spacing, child.getBottom(), paint);
        }
    }
}
