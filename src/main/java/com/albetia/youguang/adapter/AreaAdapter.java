/*
 * Backs a ListView for one level of the province, city and area picker: each AreasEntity becomes
 * an AreaSelectItemView showing its name. setAreas swaps in another level's list and redraws, and
 * a null list shows as empty.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albetia.youguang.model.AreasEntity;
import com.albetia.youguang.view.commonview.AreaSelectItemView;

import java.util.List;

/**
 * One level of the province/city/area lists: one checkable row per area.
 */
public class AreaAdapter extends BaseAdapter {

    private final Context context;
    private List<AreasEntity> areas;

    public AreaAdapter(Context context, List<AreasEntity> areas) {
        this.context = context;
        this.areas = areas;
    }

    public void setAreas(List<AreasEntity> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public AreasEntity getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is an AreaSelectItemView; any other view is replaced
        // by a new one.
        AreaSelectItemView item = convertView instanceof AreaSelectItemView ? (AreaSelectItemView) convertView : new AreaSelectItemView(context);
        item.setAreaName(getItem(position).getName());
        return item;
    }
}
