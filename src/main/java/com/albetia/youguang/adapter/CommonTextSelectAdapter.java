/*
 * Backs a single-choice list: each CommonTextSelectEntity becomes a CommonTextSelectItemView
 * showing its value. The entries are fixed at construction and kept by reference, and a null list
 * yields no rows.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.view.commonview.CommonTextSelectItemView;

import java.util.List;

/**
 * A single-choice list of texts: one checkable row per entry.
 */
public class CommonTextSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<CommonTextSelectEntity> entries;

    public CommonTextSelectAdapter(Context context, List<CommonTextSelectEntity> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public CommonTextSelectEntity getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled CommonTextSelectItemView is reused, and only its name is set; nothing
        // here sets a checked state.
        CommonTextSelectItemView item = convertView instanceof CommonTextSelectItemView ? (CommonTextSelectItemView) convertView : new CommonTextSelectItemView(context);
        item.setName(getItem(position).getValue());
        return item;
    }
}
