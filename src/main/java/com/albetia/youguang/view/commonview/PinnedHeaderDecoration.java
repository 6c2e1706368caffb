/*
 * Finds the title row at or above the first visible row, binds a private copy of it with the
 * adapter's own holder, lays it out at the list's inner width, and draws it over the list after
 * the children. When the next title row is closer to the top than the header's height, the drawing
 * is shifted up by the overlap, so the new title pushes the old one out.
 */
package com.albetia.youguang.view.commonview;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.adapter.TitleAwareAdapter;

/**
 * Draws the title row of the section at the top of the list over the rows, pushed up by the next
 * title row as it arrives. The list's adapter must be a TitleAwareAdapter.
 */
public class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused while the title view type stays the same. It is never attached to the list; it is
     * only measured, laid out and drawn by hand.
     */
    private RecyclerView.ViewHolder pinnedHolder;

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof TitleAwareAdapter) || parent.getChildCount() == 0) {
            return;
        }
        TitleAwareAdapter adapter = (TitleAwareAdapter) parent.getAdapter();
        // A first child without an adapter position (-1) skips the walk back and pins nothing.
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int titlePosition = first;
        // Walks back to the nearest title row; with no title above the first row, nothing is
        // pinned.
        while (titlePosition >= 0 && !adapter.isTitlePosition(titlePosition)) {
            titlePosition--;
        }
        if (titlePosition < 0) {
            return;
        }
        View header = bindHeader(parent, adapter, titlePosition);
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.isTitlePosition(position)) {
                // For example, a 60 px header with the next title's top at 20 gives an offset of
                // -40. A title at 60 or lower gives 0.
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        // Only the left padding is applied, and the header is drawn from the list's top edge.
        canvas.translate(parent.getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, TitleAwareAdapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (pinnedHolder == null || pinnedHolder.getItemViewType() != viewType) {
            pinnedHolder = adapter.createViewHolder(parent, viewType);
        }
        View header = pinnedHolder.itemView;
        // Binding on every draw keeps the header's content in step with the current section.
        adapter.bindViewHolder(pinnedHolder, position);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // A positive layout height is used exactly; otherwise the header measures to its content.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
