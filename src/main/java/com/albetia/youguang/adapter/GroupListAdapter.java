/*
 * Shows groups found by a search, one name per row, on top of BaseListAdapter2. The static row
 * helper builds the shared row, a full-width TextView with 12 dp padding, which
 * ChatgroupListAdapter also uses.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.model.SearchResultEntity;

/** Groups found by a search: the name of each. */
public class GroupListAdapter extends BaseListAdapter2<SearchResultEntity.GroupsBean> {

    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(row(parent)) {
        };
    }

    /**
     * The helper takes its context and resources from the parent, so it needs no adapter instance;
     * its layout params are RecyclerView's, so the row belongs only in a RecyclerView.
     */
    static TextView row(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // At density 3 the padding is 36 px on each side.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, SearchResultEntity.GroupsBean item, int position) {
        ((TextView) holder.itemView).setText(item.getGroupName());
    }
}
