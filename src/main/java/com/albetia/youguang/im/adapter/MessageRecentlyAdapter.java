/*
 * List adapter that shows each recent conversation as a single padded TextView with the friend's
 * nickname, or the user id when the nickname is null. A null list counts as empty, and positions
 * double as item ids.
 */
package com.albetia.youguang.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetia.youguang.im.model.Friend;

import java.util.List;

/** The recent conversations to forward a message to: the name of each. */
public class MessageRecentlyAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Friend> mFriends;

    public MessageRecentlyAdapter(Context context, List<Friend> friends) {
        mContext = context;
        mFriends = friends;
    }

    @Override
    public int getCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    @Override
    public Friend getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12dp turned into pixels; e.g. density 2.0 gives 24 px on every side.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        Friend friend = getItem(position);
        // Only a null nickname falls back to the user id; an empty nickname is shown as it is.
        view.setText(friend.getNickName() == null ? friend.getUserId() : friend.getNickName());
        return view;
    }
}
