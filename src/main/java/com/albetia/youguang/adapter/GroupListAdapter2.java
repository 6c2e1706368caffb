/*
 * Lists chat groups through RecyclerAdapter's delegates: each entry is offered to the two
 * registered ItemViewDelegates, and the one whose isForViewType accepts it supplies the layout and
 * binds the row. An empty group id selects the section title and any other id selects the group
 * row, so each entry matches exactly one delegate. In check mode the check state is stored in the
 * entity itself, so it survives row recycling, and the listener receives the entity already
 * updated.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yl.recyclerview.RecyclerAdapter;
import com.yl.recyclerview.base.ItemViewDelegate;
import com.yl.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The user's chat groups: section titles (an entry without group id) and groups with avatar, name and count. With
 * operateType 1 each group has a check box, and its changes go to the OnCheckChangeListener.
 */
public class GroupListAdapter2 extends RecyclerAdapter<ChatgroupsEntity> {

    public interface OnCheckChangeListener {
        void onCheckChanged(ChatgroupsEntity entity, int position);
    }

    private OnCheckChangeListener mOnCheckChangeListener;

    public GroupListAdapter2(Context context, List<ChatgroupsEntity> groups) {
        // An operateType of 0 hides every check box.
        this(context, groups, 0);
    }

    public GroupListAdapter2(final Context context, List<ChatgroupsEntity> groups, final int operateType) {
        super(context, groups);
        addItemViewDelegate(new ItemViewDelegate<ChatgroupsEntity>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_group_list_header;
            }

            @Override
            public boolean isForViewType(ChatgroupsEntity item, int position) {
                // A null id and an empty id both count as a title, through TextUtils.isEmpty.
                return TextUtils.isEmpty(item.getGroupId());
            }

            @Override
            public void convert(ViewHolder holder, ChatgroupsEntity item, int position) {
                // Title entries carry their heading text in the group name field.
                holder.setText(R.id.tv_group_type, item.getGroupName());
            }
        });
        addItemViewDelegate(new ItemViewDelegate<ChatgroupsEntity>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_group_list;
            }

            @Override
            public boolean isForViewType(ChatgroupsEntity item, int position) {
                return !TextUtils.isEmpty(item.getGroupId());
            }

            @Override
            public void convert(ViewHolder holder, final ChatgroupsEntity item, final int position) {
                holder.setText(R.id.tv_group_name, item.getGroupName());
                // The count is shown in ASCII brackets; for example, 12 members gives (12).
                holder.setText(R.id.tv_group_count, "(" + item.getUserCount() + ")");
                // hasUnderline decides for each entry whether the separator line shows.
                holder.setVisible(R.id.v_underline, item.isHasUnderline());
                ImageView avatar = holder.getView(R.id.iv_group_avatar);
                // The default portrait serves as both placeholder and error image, so a missing or
                // failed avatar still shows it.
                Glide.with(context).load(item.getProfileImg())
                        .apply(new RequestOptions().placeholder(R.drawable.portrait_default_face).error(R.drawable.portrait_default_face))
                        .into(avatar);
                CheckBox check = holder.getView(R.id.chk_group);
                // The old listener is removed before setChecked; otherwise restoring a recycled
                // row's state would fire the previous item's listener and change that item.
                check.setOnCheckedChangeListener(null);
                // The box is hidden for any operateType other than 1, but its checked state is
                // still set.
                check.setVisibility(operateType == 1 ? View.VISIBLE : View.GONE);
                check.setChecked(item.isChecked());
                // The position passed on is the one captured when the row was bound.
                check.setOnCheckedChangeListener((button, checked) -> {
                    item.setChecked(checked);
                    // The listener field is read when a box changes, so setOnCheckChangeListener
                    // can be called after the adapter is built.
                    if (mOnCheckChangeListener != null) {
                        mOnCheckChangeListener.onCheckChanged(item, position);
                    }
                });
            }
        });
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mOnCheckChangeListener = listener;
    }
}
