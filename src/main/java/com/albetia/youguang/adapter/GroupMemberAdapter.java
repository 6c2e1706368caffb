/*
 * Builds each member cell in code without inflating a layout: a frame that holds a 48dp avatar,
 * with a one-line name under it. setMembers supplies the list, and setSelectable turns delete mode
 * on or off for the whole grid; both calls refresh the grid. The entry whose imUserName is "add"
 * always gets the add icon and label and never a delete mark. Every other entry loads its avatar
 * through Glide, and in selectable mode it also gets a mark that reports the cell's position to
 * the listener.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetia.youguang.R;
import com.albetia.youguang.model.ChatgroupDetailEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's member grid: avatar and name of each member, and the "add" tile (an entry whose imUserName is "add").
 * When selectable, each member has a delete mark that goes to the MemberDeleteListener.
 */
public class GroupMemberAdapter extends BaseAdapter {

    /**
     * Gets the tapped delete mark and the index of that member in the list given to setMembers.
     */
    public interface MemberDeleteListener {
        void onDelete(View view, int position);
    }

    private final Context mContext;
    /**
     * Never null: it starts empty, and setMembers swaps a null argument for a new empty list, so
     * getCount needs no check.
     */
    private List<ChatgroupDetailEntity> mMembers = new ArrayList<>();
    private boolean mSelectable;
    private MemberDeleteListener mDeleteListener;

    public GroupMemberAdapter(Context context) {
        mContext = context;
    }

    public void setMembers(List<ChatgroupDetailEntity> members) {
        // The list is held by reference, and any null becomes an empty list.
        mMembers = members == null ? new ArrayList<ChatgroupDetailEntity>() : members;
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // Selectable mode changes every non-add cell at once, so the whole grid is refreshed.
        mSelectable = selectable;
        notifyDataSetChanged();
    }

    /**
     * May stay null, because the delete click checks for it before calling.
     */
    public void setDeleteListener(MemberDeleteListener listener) {
        mDeleteListener = listener;
    }

    /**
     * The constant is on the left, so a null imUserName gives false instead of throwing, although
     * the member itself must not be null.
     */
    private static boolean isAddTile(ChatgroupDetailEntity member) {
        return "add".equals(member.getImUserName());
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public ChatgroupDetailEntity getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatgroupDetailEntity member = getItem(position);
        // Density converts dp to pixels, so at density 2.0 the avatar is 96 by 96 pixels and at
        // 1.5 it is 72 by 72.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // The frame lets the delete mark sit over the avatar's top-end corner.
        FrameLayout frame = new FrameLayout(mContext);
        ImageView avatar = new ImageView(mContext);
        frame.addView(avatar, new FrameLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        TextView name = new TextView(mContext);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        // The add tile skips Glide and the delete mark, even in selectable mode.
        if (isAddTile(member)) {
            avatar.setImageResource(R.drawable.add_icon);
            name.setText("添加");
        } else {
            // Glide shows the default face while the image loads and also when the load fails.
            Glide.with(mContext).load(member.getProfileImg())
                    .apply(new RequestOptions().placeholder(R.drawable.portrait_default_face).error(R.drawable.portrait_default_face))
                    .into(avatar);
            name.setText(member.getNickName());
            if (mSelectable) {
                TextView delete = new TextView(mContext);
                delete.setText("×");
                delete.setTextColor(0xFFE53935);
                // The listener field is read when the tap happens, so a listener set after this
                // cell was built still gets the event, along with the position captured at build
                // time.
                delete.setOnClickListener(v -> {
                    if (mDeleteListener != null) {
                        mDeleteListener.onDelete(v, position);
                    }
                });
                frame.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
        }
        cell.addView(frame);
        cell.addView(name);
        return cell;
    }
}
