/*
 * Feeds a list view with at most the first three contacts from a search result. Each row shows an
 * avatar loaded through Glide and the user name run through SpanUtils.highlightAll with the
 * current keyword. updateData replaces the contacts and keyword together before refreshing. Rows
 * reuse a holder kept in the view tag.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.model.SearchResultEntity;
import com.albetia.youguang.util.SpanUtils;

import java.util.List;

public class SearchContactsAdapter extends BaseAdapter {
    private Context context;
    private List<SearchResultEntity.AddressbookBean> contacts;
    private String keyword;

    public SearchContactsAdapter(Context context, List<SearchResultEntity.AddressbookBean> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * 更新数据
     *
     * @param users
     * @param keyword
     */
    public void updateData(List<SearchResultEntity.AddressbookBean> users, String keyword) {
        this.contacts = users;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // At most three rows: four contacts give three, one contact gives one.
        if (contacts.size() >= 3) {
            return 3;
        } else {
            return contacts.size();
        }
    }

    @Override
    public SearchResultEntity.AddressbookBean getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsViewHolder viewHolder = null;
        View view = null;
        if (convertView == null) {
            viewHolder = new ContactsViewHolder();
            // Inflated without a parent, so the root element's layout attributes are not resolved
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_contacts_layout, null);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.contacts_image);
            viewHolder.nameView = (TextView) view.findViewById(R.id.contacts_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactsViewHolder) convertView.getTag();
            view = convertView;
        }

        SearchResultEntity.AddressbookBean item = contacts.get(position);
        if (item != null) {
            // setDefaultRequestOptions changes the defaults of the request manager tied to this
            // context, so they also cover later loads through it; here the portrait image shows
            // while loading and if loading fails.
            RequestManager mRequestManager = Glide.with(context);
            mRequestManager.setDefaultRequestOptions(new RequestOptions()
                    .placeholder(R.drawable.portrait_default_face)
                    .error(R.drawable.portrait_default_face));
            mRequestManager.load(item.getProfileImg()).into(viewHolder.avatarView);

            // Every name goes through highlightAll in the green colour, with the keyword exactly
            // as last passed to updateData; matching is left entirely to SpanUtils.
            SpannableString spannableString = SpanUtils.highlightAll(context.getResources().getColor(R.color.green), item.getUserName(), keyword);
            viewHolder.nameView.setText(spannableString);
        }
        return view;
    }

    private static class ContactsViewHolder {
        public ImageView avatarView;
        public TextView nameView;
    }
}
