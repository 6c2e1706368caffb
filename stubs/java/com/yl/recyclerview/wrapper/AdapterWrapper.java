// Stand-in for com.yl.recyclerview (no registry serves it): wraps an adapter and shows the views
// of a HeaderViewHolder above its rows and of a FooterViewHolder below them; the wrapped
// adapter's positions (getBindingAdapterPosition) leave the headers out.
package com.yl.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers;
    private final List<View> footers;

    public AdapterWrapper(RecyclerView.Adapter inner, HeaderViewHolder header, FooterViewHolder footer) {
        this.inner = inner;
        this.headers = header == null ? Collections.<View>emptyList() : header.views;
        this.footers = footer == null ? Collections.<View>emptyList() : footer.views;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        return FOOTER_TYPE + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - HEADER_TYPE));
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - FOOTER_TYPE));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headers.size();
        if (!(holder instanceof FixedViewHolder)) {
            inner.bindViewHolder(holder, innerPosition);
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter adapter,
                                             @NonNull RecyclerView.ViewHolder holder, int localPosition) {
        if (adapter == this) {
            return localPosition;
        }
        int innerPosition = localPosition - headers.size();
        if (innerPosition < 0 || innerPosition >= inner.getItemCount()) {
            return RecyclerView.NO_POSITION;
        }
        return inner.findRelativeAdapterPositionIn(adapter, holder, innerPosition);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
