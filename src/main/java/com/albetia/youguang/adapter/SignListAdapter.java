/*
 * Lists the sign-in records of an outside task in the stock two-line list item, with the time on
 * the first line and the address on the second. setData replaces the list and refreshes; before
 * that call, or after a call with null, there are no rows.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.model.SignListEntity;

import java.util.List;

/**
 * 外勤任务的签到记录：签到时间与地点。
 */
public class SignListAdapter extends BaseAdapter {
    private final Context context;
    private List<SignListEntity> data;

    public SignListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SignListEntity> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public SignListEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is offered for reuse; both lines are rewritten every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The position always lies within getCount, so the list is non-null whenever this runs.
        SignListEntity sign = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(sign.getSigntime());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(sign.getAddress());
        return convertView;
    }
}
