/*
 * Builds the rows of a drop-down menu as plain TextViews made in code, each showing the entry's
 * value with its icon on the left. setEntries swaps the list and redraws, and a null list shows no
 * rows.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.util.DensityUtils;

import java.util.List;

/**
 * The rows of a drop-down menu: the entry's text with its icon in front.
 */
public class CommonSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private List<CommonTextSelectEntity> entries;

    public CommonSpinnerAdapter(Context context, List<CommonTextSelectEntity> entries) {
        this.context = context;
        this.entries = entries;
    }

    public void setEntries(List<CommonTextSelectEntity> entries) {
        this.entries = entries;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused, and padding, gravity, text and drawables are all set
        // again on every call, so nothing from the previous entry remains.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The padding is 12 dp, and the gap between icon and text is half of it; at density 3 that
        // is 36 px of padding and an 18 px gap.
        int padding = DensityUtils.dip2px(context, 12);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding / 2);
        CommonTextSelectEntity entry = getItem(position);
        row.setText(entry.getValue());
        // An icon resource of 0 means no drawable here, so such an entry shows text only.
        row.setCompoundDrawablesWithIntrinsicBounds(entry.getIconRes(), 0, 0, 0);
        return row;
    }
}
