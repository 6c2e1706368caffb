/*
 * Feeds a ListView with clock rules, each shown in the platform's two-line list item with the rule
 * title on the first line and its content on the second. setItems replaces the list and redraws,
 * and a null list counts as empty.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.model.ClockRuleEntity;

import java.util.List;

/**
 * 考勤规则列表（AttendanceDialog）。
 */
public class ClockRuleAdapter extends BaseAdapter {
    private final Context context;
    private List<ClockRuleEntity> items;

    public ClockRuleAdapter(Context context, List<ClockRuleEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ClockRuleEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ClockRuleEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when none is recycled; a recycled row already holds both text
        // views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // text1 and text2 are the two text views that simple_list_item_2 defines.
        ClockRuleEntity rule = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(rule.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(rule.getContent());
        return convertView;
    }
}
