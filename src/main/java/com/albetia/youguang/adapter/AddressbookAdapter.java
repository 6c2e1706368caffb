/*
 * Builds the rows for contacts found by a search on top of BaseListAdapter2, which supplies the
 * header, the paging footer and the click wiring, and passes each data item here. Each row
 * inflates item_contacts_layout, shows the user name, and loads the profile image with Glide as a
 * circle, showing the default portrait until the image arrives.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.model.SearchResultEntity;

/**
 * 通讯录搜索结果的行：头像与姓名。
 */
public class AddressbookAdapter extends BaseListAdapter2<SearchResultEntity.AddressbookBean> {

    public AddressbookAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contacts_layout, parent, false);
        // An anonymous holder is enough because binding looks the views up by id each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, SearchResultEntity.AddressbookBean item, int position) {
        ImageView avatarView = (ImageView) holder.itemView.findViewById(R.id.contacts_image);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.contacts_name);
        nameView.setText(item.getUserName());
        // Glide replaces any earlier request on the same ImageView, so a recycled row does not
        // keep showing the previous contact's picture.
        Glide.with(context).load(item.getProfileImg())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.portrait_default_face))
                .into(avatarView);
    }
}
