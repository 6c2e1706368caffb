/*
 * Feeds a list view with at most the first three bid entries from a search result, showing each
 * title and highlighting the search keyword through SpanUtils.highlightAll. updateData swaps both
 * the list and the keyword and then refreshes; until it is called the keyword is null and titles
 * appear plain. Rows are recycled through a holder stored in the view tag.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.BidsBean;
import com.albetia.youguang.util.SpanUtils;
import com.albetia.youguang.util.LogUtils;

import java.util.List;

public class SearchBidsAdapter extends BaseAdapter {
    private Context context;
    private List<BidsBean> bids;
    private String keyword;

    public SearchBidsAdapter(Context context, List<BidsBean> bids) {
        this.context = context;
        this.bids = bids;
    }

    /**
     * 更新数据
     *
     * @param bids
     * @param keyword
     */
    public void updateData(List<BidsBean> bids, String keyword) {
        this.bids = bids;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count at three, e.g. five bids show three rows and two bids show two.
        if (bids.size() >= 3) {
            return 3;
        } else {
            return bids.size();
        }
    }

    @Override
    public BidsBean getItem(int position) {
        return bids.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can name a different bid after updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BidsViewHolder viewHolder = null;
        View view = null;
        if (convertView == null) {
            viewHolder = new BidsViewHolder();
            // Inflated without a parent, so the root element's layout attributes are not resolved
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_news_layout, null);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_news_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BidsViewHolder) convertView.getTag();
            view = convertView;
        }

        BidsBean item = bids.get(position);
        if (item != null) {
            // Highlighting needs a keyword that occurs in the title; otherwise the title is set as
            // plain text, which also replaces any span left on a recycled row.
            if (keyword != null && item.getResTitle().contains(keyword)) {
                LogUtils.log("SearchBidsAdapter", new Object[]{"item.getResTitle()" + item.getResTitle()});
                int color = context.getResources().getColor(R.color.text_link);
                SpannableString spannableString = SpanUtils.highlightAll(color, item.getResTitle(), keyword);
                viewHolder.titleView.setText(spannableString);
            } else {
                viewHolder.titleView.setText(item.getResTitle());
            }
        }
        return view;
    }

    private static class BidsViewHolder {
        public TextView titleView;
    }
}
