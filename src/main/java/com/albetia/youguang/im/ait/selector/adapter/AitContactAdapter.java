/*
 * Shows picker rows as plain padded TextViews, each holding a member's nickname. The shown list is
 * the one passed to the constructor, and the filter changes it in place. updateSourceList keeps a
 * separate copy, and every search starts from that copy. So updateSourceList must be called before
 * filtering, or a search finds nothing.
 */
package com.albetia.youguang.im.ait.selector.adapter;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.im.ait.selector.model.AitContactItem;
import com.albetia.youguang.model.ChatgroupDetailEntity;

import java.util.ArrayList;
import java.util.List;

/** The @ picker's rows (members' names), filtered by the search text over the list given to updateSourceList. */
public class AitContactAdapter extends RecyclerView.Adapter<AitContactAdapter.Holder> implements Filterable {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView view) {
            super(view);
            name = view;
        }
    }

    /**
     * Shared with the caller: publishResults clears and refills this same list, so the caller's
     * reference sees the filter results too.
     */
    private final List<AitContactItem> mItems;
    /**
     * A private copy, so later changes to the caller's list reach searches only when
     * updateSourceList is called again.
     */
    private List<AitContactItem> mSource = new ArrayList<>();

    public AitContactAdapter(RecyclerView recyclerView, List<AitContactItem> items) {
        mItems = items;
    }

    public AitContactItem getItem(int position) {
        return mItems.get(position);
    }

    public void updateSourceList(List<AitContactItem> source) {
        mSource = new ArrayList<>(source);
    }

    /**
     * Members show their nickname; any other model shows String.valueOf of itself, so a null model
     * shows as "null".
     */
    private static String name(AitContactItem item) {
        Object model = item.getModel();
        return model instanceof ChatgroupDetailEntity ? ((ChatgroupDetailEntity) model).getNickName() : String.valueOf(model);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 12 dp in pixels, e.g. 12 * 2.0 density = 24 px of padding on every side.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(name(mItems.get(position)));
    }

    @Override
    public int getItemViewType(int position) {
        // The type is reported to RecyclerView, but onCreateViewHolder builds the same TextView
        // for every type.
        return mItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AitContactItem> found = new ArrayList<>();
                // The key is trimmed, so " Li " searches for "Li"; contains is case-sensitive, so
                // "Lily" matches and "lily" does not.
                String key = constraint == null ? "" : constraint.toString().trim();
                for (AitContactItem item : mSource) {
                    String name = name(item);
                    // An empty key keeps every row; with a key, rows whose name is null are
                    // dropped.
                    if (key.isEmpty() || name != null && name.contains(key)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the main thread after performFiltering has run in the
                // background; the contents are replaced and notifyDataSetChanged follows, so the
                // count and the rows stay in step.
                mItems.clear();
                mItems.addAll((List<AitContactItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
