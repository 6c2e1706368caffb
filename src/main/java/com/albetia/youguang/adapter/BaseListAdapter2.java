/*
 * Lays out adapter positions as an optional header at 0, then the data rows, then always one
 * footer at the end. Subclasses create and bind only the data rows. This class maps each adapter
 * position to a data position by subtracting the header, wires the click and long-click listeners,
 * and draws the footer text from the paging state. setData shares the caller's list, updateData
 * and addItems copy into the current one, and every data change redraws the whole list.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header view and a footer that shows the paging state:
 * 1 no more data, 5 hidden, 8 loading. Rows are made by the subclass.
 */
public abstract class BaseListAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int STATE_NO_MORE = 1;
    public static final int STATE_HIDE = 5;
    public static final int STATE_LOADING = 8;

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    protected Context context;
    protected List<T> items = new ArrayList<>();
    private View headerView;
    /**
     * Starts hidden, so the footer takes no space until a caller sets another state.
     */
    private int state = STATE_HIDE;
    private OnItemClickListener onItemClickListener;
    private ItemLongClickListener onItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, long id);
    }

    public interface ItemLongClickListener {
        void onLongClick(int position, long id);
    }

    public interface OnItemLongClickListener extends ItemLongClickListener {
    }

    public BaseListAdapter2(Context context) {
        this.context = context;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    /**
     * Shares the caller's list; later updateData calls with the same list redraw it.
     */
    public void setData(List<T> data) {
        // A null argument becomes a fresh empty list, so items is never null.
        items = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void updateData(List<T> data) {
        // When the same list comes back, clearing it first would wipe the data being added, so
        // only the redraw is done.
        if (data != items) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void resetItems(List<T> data) {
        // A new list is made instead of clearing the old one, so a list shared earlier through
        // setData is left untouched.
        items = new ArrayList<>();
        addItems(data);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * @param position position in the data list (without the header)
     */
    public void updateItem(int position) {
        // With a header, data position 0 is adapter position 1.
        notifyItemChanged(position + (headerView == null ? 0 : 1));
    }

    public void addHeaderView(View view) {
        // Only one header is kept; a later call replaces it.
        headerView = view;
        notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        addHeaderView(view);
    }

    public void setState(int state, boolean update) {
        this.state = state;
        // With update false the footer keeps its old text until the next redraw.
        if (update) {
            notifyDataSetChanged();
        }
    }

    public int getState() {
        return state;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The trailing 1 is the footer, which is counted even when hidden; for example, a header
        // and 3 items give 5 positions.
        return headerCount() + items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first, so with a header and no items there are 2 positions: the
        // header at 0 and the footer at 1.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Unless a subclass overrides this method, all data rows share type 0, which is what
        // onCreateItemViewHolder receives.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Every header holder wraps the same header view instance.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            // The padding is 12 dp converted to pixels; on a density-2 screen it is 24 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            // The header view is filled in by whoever built it, so there is nothing to bind.
            return;
        }
        if (viewType == TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            // STATE_HIDE collapses the footer. STATE_LOADING shows the loading text, and every
            // other value, STATE_NO_MORE included, shows the no-more-data text.
            footer.setVisibility(state == STATE_HIDE ? View.GONE : View.VISIBLE);
            footer.setText(state == STATE_LOADING ? "加载中..." : "没有更多数据了");
            return;
        }
        // For example, with a header, adapter position 3 is data position 2.
        final int dataPosition = position - headerCount();
        // Both listeners read the listener fields only at click time, so listeners set after
        // binding still apply; the position they report is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(dataPosition, getItemId(dataPosition));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener == null) {
                    // Returning false when no listener is set leaves the long press unconsumed.
                    return false;
                }
                onItemLongClickListener.onLongClick(dataPosition, getItemId(dataPosition));
                return true;
            }
        });
        // Bound after the row listeners, so a row may set its own click handling.
        onBindViewHolder(holder, items.get(dataPosition), dataPosition);
    }
}
