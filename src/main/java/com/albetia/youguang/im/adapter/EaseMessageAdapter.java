/*
 * A RecyclerView adapter over a list of Friend entries whose row holders come from a
 * ViewTypeFactory. It starts with an empty list. An internal UpdateListener redraws one row by
 * position through updateItem. cleanList empties the list and redraws all rows.
 */
package com.albetia.youguang.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.im.controller.MessageListItemClickListener;
import com.albetia.youguang.im.controller.UpdateListener;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.im.widget.chatrow.BaseEaseChatRowHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for chat view.
 */
@Deprecated
public class EaseMessageAdapter extends RecyclerView.Adapter<BaseEaseChatRowHolder> {
    private static final String TAG = "EaseMessageAdapter";

    private List<Friend> messages = null;
    private Context mContext;
    private MessageListItemClickListener itemClickListener;
    private UpdateListener updateListener;
    private ViewTypeFactory mFactory;

    public EaseMessageAdapter(Context context) {
        mContext = context;
        messages = new ArrayList<>();
        mFactory = new ViewTypeFactory();
        initListener();
    }

    private void initListener() {
        updateListener = new UpdateListener() {
            @Override
            public void update(final int position) {
                updateItem(position);
            }
        };
    }

    /**
     * Ignores positions at or past the end; with 3 items, position 3 is dropped and
     * notifyItemChanged is never called for it.
     */
    private void updateItem(final int position){
        if (this.getItemCount() > position){
            notifyItemChanged(position);
        }
    }

    /**
     * Clears the same list object in place, then redraws the whole list.
     */
    public void cleanList(){
        if (messages != null){
            messages.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Returns 0 for every position, so onCreateViewHolder always passes view type 0 to the
     * factory.
     */
    @Override
    public int getItemViewType(int position) {
        final Friend friend = messages.get(position);
        return 0;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }
    @Override
    public void onBindViewHolder(BaseEaseChatRowHolder holder, int position) {
        Friend friend = messages.get(position);
        if (position > 0) {
            Friend prevFriend = messages.get(position - 1);
        }
    }

    @Override
    public BaseEaseChatRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the view type unchanged to the factory, which builds the holder for the given
        // parent.
        return mFactory.creatViewHolder(mContext, parent, viewType);
    }
}
