/*
 * Watches a group chat input as a TextWatcher. A single typed "@" saves the position after it and
 * opens the member picker; the picker's answer comes back through onActivityResult, which stores
 * the picked IM ids with their display name and writes the name at the saved position through
 * AitTextChangeListener. mIgnoreTextChange is set around every such write so the manager's own
 * insertion can't reopen the picker. The latest text is kept in mText, and getAitTeamMember
 * returns only the ids whose "@name" is still in it; reset clears the picks.
 */
package com.albetia.youguang.im.ait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import com.albetia.youguang.im.ui.AitContactSelectorActivity;
import com.albetia.youguang.model.ChatgroupDetailEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @-mentions in a group chat's input: typing "@" opens the member picker (AitContactSelectorActivity); a picked
 * member (or "所有人") is written into the text as "@name " and remembered until the message goes out.
 */
public class AitManager implements TextWatcher {

    /** Writes text into the input the manager watches. */
    public interface AitTextChangeListener {
        void onTextAdd(String content, int start);
    }

    private final Context mContext;
    private final String mGroupId;
    private final boolean mRobot;
    /**
     * IM id to display name in insertion order, so returned ids keep the order of the picks;
     * picking a member again overwrites the entry.
     */
    private final Map<String, String> mAitMembers = new LinkedHashMap<>();
    private AitTextChangeListener mListener;
    /**
     * Updated on every change, so a mention deleted from the text drops out of getAitTeamMember.
     */
    private String mText = "";
    /**
     * -1 means no typed "@" is waiting for a pick.
     */
    private int mAitPosition = -1;
    private boolean mIgnoreTextChange;

    public AitManager(Context context, String groupId, boolean robot) {
        mContext = context;
        mGroupId = groupId;
        mRobot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        mListener = listener;
    }

    /** The IM ids of the members still mentioned in the text. */
    public List<String> getAitTeamMember() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : mAitMembers.entrySet()) {
            // e.g. with picks u1 as Li and u2 as Wang and text "hi @Li ", only u1 is returned; for
            // everyone, all ids share one name, so either all or none are returned.
            if (mText.contains("@" + e.getValue())) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    public void reset() {
        mAitMembers.clear();
        mAitPosition = -1;
    }

    /**
     * Remembers the member; with needInsertAitInText writes "@name " at start (type 2 a member; the "@" is then part
     * of what is written).
     */
    public void insertAitMemberInner(String imUserId, String name, int type, int start, boolean needInsertAitInText) {
        mAitMembers.put(imUserId, name);
        if (needInsertAitInText && mListener != null) {
            // Set before writing because onTextAdd changes the text, and onTextChanged would
            // otherwise see the "@" and open the picker again.
            mIgnoreTextChange = true;
            mListener.onTextAdd("@" + name + " ", start);
            mIgnoreTextChange = false;
        }
    }

    /** The picker's answer: a member (type 2) or everyone (type 0), written after the "@" just typed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AitContactSelectorActivity.AIT_CONTACT_SELECT_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }
        int type = data.getIntExtra(AitContactSelectorActivity.RESULT_TYPE, -1);
        String name = null;
        if (type == 2) {
            ChatgroupDetailEntity member = (ChatgroupDetailEntity) data.getSerializableExtra(AitContactSelectorActivity.RESULT_DATA);
            if (member != null) {
                name = member.getNickName();
                mAitMembers.put(member.getImUserId(), name);
            }
        } else if (type == 0) {
            name = "所有人";
            ArrayList<String> ids = data.getStringArrayListExtra(AitContactSelectorActivity.RESULT_IM_ID_LIST);
            if (ids != null) {
                for (String id : ids) {
                    mAitMembers.put(id, name);
                }
            }
        }
        // Nothing is written when no "@" is pending, e.g. when a result arrives after reset.
        if (name != null && mListener != null && mAitPosition >= 0) {
            mIgnoreTextChange = true;
            // Only the name and a space are written, because the typed "@" already sits just
            // before mAitPosition.
            mListener.onTextAdd(name + " ", mAitPosition);
            mIgnoreTextChange = false;
        }
        // Cleared once a picker result is handled, even one without a name, so a later result
        // can't write at the old spot.
        mAitPosition = -1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mText = s.toString();
        // count 1 means exactly one character was inserted, so pasted text holding "@" doesn't
        // open the picker; starting the picker also needs an Activity context.
        if (!mIgnoreTextChange && count == 1 && s.charAt(start) == '@' && mContext instanceof Activity) {
            // e.g. an "@" typed at index 5 saves 6, where the name will go.
            mAitPosition = start + 1;
            AitContactSelectorActivity.start(mContext, mGroupId, mRobot);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        mText = s.toString();
    }
}
