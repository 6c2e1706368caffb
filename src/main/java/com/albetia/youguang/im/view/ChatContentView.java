/*
 * A PullDownListView that owns a ChatContentAdapter and passes its settings on to it. Each setter
 * stores its value and forwards it if the adapter already exists. setData builds a new adapter
 * over the given list and replays every stored value, so the setters may be called before or after
 * setData. The notify and playback methods do nothing until setData has run.
 */
package com.albetia.youguang.im.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.albetia.youguang.im.adapter.ChatContentAdapter;
import com.albetia.youguang.im.listener.MessageEventListener;
import com.albetia.youguang.im.model.message.ChatMessage;

import java.util.List;

/** The messages of a conversation (ChatContentAdapter's rows), oldest at the top; pulling down loads older ones. */
public class ChatContentView extends PullDownListView {
    /**
     * Created in setData and null before it, which every forwarding method checks.
     */
    private ChatContentAdapter mAdapter;
    private Activity mActivity;
    private String mToUserId;
    private MessageEventListener mMessageEventListener;
    private String mRoomNickName;
    private boolean mIsGroup;

    public ChatContentView(Context context) {
        super(context);
    }

    public ChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        if (mAdapter != null) {
            mAdapter.setActivity(activity);
        }
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
        if (mAdapter != null) {
            mAdapter.setToUserId(toUserId);
        }
    }

    public void setMessageEventListener(MessageEventListener listener) {
        mMessageEventListener = listener;
        if (mAdapter != null) {
            mAdapter.setMessageEventListener(listener);
        }
    }

    public void setRoomNickName(String name) {
        mRoomNickName = name;
        if (mAdapter != null) {
            mAdapter.setRoomNickName(name);
        }
    }

    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
        if (mAdapter != null) {
            mAdapter.setIsGroup(isGroup);
        }
    }

    /** Shows this list; the caller changes it and then calls one of the notify methods. */
    public void setData(List<ChatMessage> messages) {
        // Each call replaces the adapter, which is why the stored settings are replayed below.
        mAdapter = new ChatContentAdapter(getContext(), messages);
        if (mActivity != null) {
            mAdapter.setActivity(mActivity);
        }
        // Null values are not forwarded, so a setter called with null before setData leaves the
        // new adapter's default in place.
        if (mToUserId != null) {
            mAdapter.setToUserId(mToUserId);
        }
        if (mMessageEventListener != null) {
            mAdapter.setMessageEventListener(mMessageEventListener);
        }
        if (mRoomNickName != null) {
            mAdapter.setRoomNickName(mRoomNickName);
        }
        // mIsGroup is always forwarded, and its default is false.
        mAdapter.setIsGroup(mIsGroup);
        setAdapter(mAdapter);
    }

    /** Redraws all rows; scrollToBottom shows the newest message. */
    public void notifyDataSetInvalidated(final boolean scrollToBottom) {
        if (mAdapter == null) {
            return;
        }
        // Invalidation makes the list drop the old data and rebuild its rows, unlike
        // notifyDataSetChanged.
        mAdapter.notifyDataSetInvalidated();
        if (scrollToBottom) {
            // The oldest message is at the top, so the last position is the newest message.
            setSelection(getCount() - 1);
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        if (mAdapter != null) {
            mAdapter.reset();
        }
    }

    public void stopPlayVoice() {
        if (mAdapter != null) {
            mAdapter.stopPlayVoice();
        }
    }
}
