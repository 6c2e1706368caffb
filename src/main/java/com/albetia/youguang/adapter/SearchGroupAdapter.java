/*
 * Lists groups from a search result in item_contacts_layout. Each avatar is loaded through Glide,
 * and each name goes through SpanUtils.highlightAll with the green colour and the current keyword.
 * updateData replaces the list and the keyword in one call and redraws, so the highlights match
 * the query those results came from.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.util.SpanUtils;

import java.util.List;

/**
 * 群组搜索结果：群头像与群名，关键字高亮。
 */
public class SearchGroupAdapter extends BaseAdapter {
    private final Context context;
    private List<SearchResultEntity.GroupsBean> groups;
    /**
     * Null until the first updateData, because the constructor sets only the list.
     */
    private String keyword;

    public SearchGroupAdapter(Context context, List<SearchResultEntity.GroupsBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void updateData(List<SearchResultEntity.GroupsBean> groups, String keyword) {
        this.groups = groups;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public SearchResultEntity.GroupsBean getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; the avatar and the name are both rewritten each time, so nothing
        // carries over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_contacts_layout, parent, false);
        SearchResultEntity.GroupsBean group = getItem(position);
        // The default image stands in while loading and when the load fails.
        Glide.with(context).load(group.getProfileImg())
                .apply(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image))
                .into((ImageView) view.findViewById(R.id.contacts_image));
        ((TextView) view.findViewById(R.id.contacts_name)).setText(
                SpanUtils.highlightAll(context.getResources().getColor(R.color.green), group.getGroupName(), keyword));
        return view;
    }
}
