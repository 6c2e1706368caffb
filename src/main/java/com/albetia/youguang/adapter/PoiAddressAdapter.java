/*
 * Lists Baidu map PoiInfo results in the stock two-line list item, with the name above the
 * address. The caller decides which row is chosen: setSelectedPosition stores the index and
 * redraws. getView then gives that row's name the link colour and every other row's name black.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.albetia.youguang.R;

import java.util.List;

/**
 * 地点列表：名称与地址，选中的一行高亮。
 */
public class PoiAddressAdapter extends BaseAdapter {
    private final Context context;
    private List<PoiInfo> poiList;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public PoiAddressAdapter(Context context, List<PoiInfo> poiList) {
        this.context = context;
        this.poiList = poiList;
    }

    /**
     * The selected index is kept when the list is replaced, so afterwards it highlights whatever
     * sits at that index in the new list.
     */
    public void setPoiList(List<PoiInfo> poiList) {
        this.poiList = poiList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the name colour is set on every bind, so a reused row does not
        // keep an old highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiInfo poi = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
        nameView.setText(poi.name);
        nameView.setTextColor(context.getResources().getColor(position == selectedPosition ? R.color.text_link : R.color.black));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.address);
        return convertView;
    }
}
