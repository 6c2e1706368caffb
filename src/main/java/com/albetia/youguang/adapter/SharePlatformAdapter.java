/*
 * Fills a grid of share or open-with targets; each cell is a single TextView with the platform's
 * icon drawn above its name. setData replaces the list and redraws, and with no data the grid is
 * empty.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.model.SharePlatformEntity;

import java.util.List;

/**
 * 分享/打开方式的网格：每格是平台图标与名称。
 */
public class SharePlatformAdapter extends BaseAdapter {
    private final Context context;
    private List<SharePlatformEntity> data;

    public SharePlatformAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SharePlatformEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public SharePlatformEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView, which every cell made here is;
        // otherwise a new one is built.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SharePlatformEntity platform = getItem(position);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setText(platform.getName());
        // A resource id in the top slot puts the icon above the text, and 0 leaves the other three
        // sides empty.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, platform.getIconRes(), 0, 0);
        return cell;
    }
}
