/*
 * Builds its layout in code, gets the meeting manager, registers for meeting events and queries
 * the saved list. From then on, the meetings list and the adapter change together. A query
 * rebuilds both, and a created meeting is appended to both. Creating a meeting saves it to the
 * server list, then joins it through joinMeeting. joinedMeetingId is the one piece of shared
 * state: it is set only by a successful join and read when leaving, by another create or join and
 * by onDestroy. Most meeting events are ignored; only errors, push errors and a kick are acted on.
 */
package com.selrobex.demo.demo.videomeeting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrobex.demo.demo.MLOC;
import com.selrobex.demo.utils.StarListUtil;
import com.selrobex.starrtcsdk.api.XHClient;
import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHMeetingItem;
import com.selrobex.starrtcsdk.api.XHMeetingManager;
import com.selrobex.starrtcsdk.apiInterface.IXHMeetingManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.pusher.XHCameraRecorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The meetings of a group chat: the list kept on the chat-room server (list type
 * MEETING_LIST_TYPE), a name field and a button that creates a meeting and joins it, and a tap on
 * a row that joins that meeting; creating or joining one leaves the one joined. Leaving the screen leaves the meeting.
 */
public class VideoMeetingListActivity extends Activity implements IXHMeetingManagerListener {
    /**
     * This same value is used when saving a meeting and when querying, so a query returns only the
     * entries saved under 1.
     */
    public static final int MEETING_LIST_TYPE = 1;

    /**
     * Kept in the same order as the adapter's rows, so a tapped row's position indexes this list
     * directly.
     */
    private final ArrayList<MeetingInfo> meetings = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText nameInput;
    private TextView status;
    private XHMeetingManager meetingManager;
    /**
     * Set only when a join succeeds. Cleared by leaveJoinedMeeting and onSelfKicked. onDestroy
     * leaves the meeting if this is still set.
     */
    private String joinedMeetingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setHint("会议名称");
        Button create = new Button(this);
        create.setText("创建会议");
        // The name is trimmed first, so a name of only spaces arrives empty and createMeeting
        // refuses it.
        create.setOnClickListener(v -> createMeeting(nameInput.getText().toString().trim()));
        status = new TextView(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> joinMeeting(meetings.get(position).meetingId));
        root.addView(nameInput);
        root.addView(create);
        root.addView(status);
        // A height of 0 with weight 1 lets the list take all the space left below the other views.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The views must exist before this, because the query callback and the listener methods
        // write to the adapter and the status line.
        meetingManager = XHClient.getInstance().getMeetingManager(this);
        meetingManager.addListener(this);
        queryMeetings();
    }

    public List<MeetingInfo> getMeetings() {
        return meetings;
    }

    public String getJoinedMeetingId() {
        return joinedMeetingId;
    }

    private void queryMeetings() {
        meetingManager.queryList("", String.valueOf(MEETING_LIST_TYPE), new IXHResultCallback() {
            @Override
            public void success(Object data) {
                // Each successful query replaces the whole list. Items that fail to decode are
                // skipped, so there can be fewer rows than server items.
                meetings.clear();
                for (String item : (String[]) data) {
                    MeetingInfo info = decode(item);
                    if (info != null) {
                        meetings.add(info);
                    }
                }
                StarListUtil.meetingJoiners.clear();
                StarListUtil.meetingJoiners.addAll(meetings);
                adapter.clear();
                for (MeetingInfo info : meetings) {
                    adapter.add(info.meetingName);
                }
            }

            @Override
            public void failed(String errMsg) {
                MLOC.d("VideoMeetingList", "queryList " + errMsg);
            }
        });
    }

    private void createMeeting(final String name) {
        if (name.isEmpty()) {
            MLOC.showMsg(this, "请输入会议名称");
            return;
        }
        leaveJoinedMeeting();
        XHMeetingItem item = new XHMeetingItem();
        item.setMeetingName(name);
        item.setMeetingType(XHConstants.XHMeetingType.XHMeetingTypeGlobalPublic);
        meetingManager.createMeeting(item, new IXHResultCallback() {
            @Override
            public void success(Object data) {
                String meetingId = (String) data;
                MeetingInfo info = new MeetingInfo();
                info.meetingId = meetingId;
                info.meetingName = name;
                info.createrId = MLOC.userId;
                // The entry is saved with the creator's user id as the first argument and no
                // callback. The row is added locally, not by a fresh query.
                meetingManager.saveToList(MLOC.userId, MEETING_LIST_TYPE, meetingId, encode(info), null);
                meetings.add(info);
                adapter.add(name);
                // joinMeeting calls leaveJoinedMeeting again, which does nothing here because the
                // earlier call already cleared the id.
                joinMeeting(meetingId);
            }

            @Override
            public void failed(String errMsg) {
                status.setText(errMsg);
            }
        });
    }

    /** Leaves the meeting joined, if any, before another is created or joined. */
    private void leaveJoinedMeeting() {
        if (joinedMeetingId != null) {
            // The leave has no callback, so the id is cleared at once without waiting for the
            // leave to finish.
            meetingManager.leaveMeeting(joinedMeetingId, null);
            joinedMeetingId = null;
        }
    }

    private void joinMeeting(final String meetingId) {
        leaveJoinedMeeting();
        // A new camera recorder and the video-and-audio media type are set before every join,
        // including a repeat join.
        meetingManager.setRecorder(new XHCameraRecorder());
        meetingManager.setRtcMediaType(XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO);
        meetingManager.joinMeeting(meetingId, new IXHResultCallback() {
            @Override
            public void success(Object data) {
                // Set only on success. Because the previous meeting was already left, no meeting
                // counts as joined after a failed join.
                joinedMeetingId = meetingId;
                status.setText("已加入会议");
            }

            @Override
            public void failed(String errMsg) {
                status.setText(errMsg);
            }
        });
    }

    private static String encode(MeetingInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", info.meetingId);
            json.put("name", info.meetingName);
            json.put("creator", info.createrId);
            // The JSON text is URL-encoded as UTF-8 before it is saved, and decode reverses both
            // steps. For example, a space in the name becomes + and a double quote becomes %22.
            // Any exception is rethrown unchecked.
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MeetingInfo decode(String item) {
        try {
            // The id is required: getString throws JSONException on a missing key, and the catch
            // turns that into null. A missing name or creator falls back to an empty string.
            JSONObject json = new JSONObject(URLDecoder.decode(item, "UTF-8"));
            MeetingInfo info = new MeetingInfo();
            info.meetingId = json.getString("id");
            info.meetingName = json.optString("name");
            info.createrId = json.optString("creator");
            return info;
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves only if a join succeeded and no kick has cleared the id since.
        if (joinedMeetingId != null) {
            meetingManager.leaveMeeting(joinedMeetingId, null);
        }
        super.onDestroy();
    }

    @Override
    public void onMembersUpdated(int num) {
    }

    @Override
    public void onReceivedMessage(XHIMMessage msg) {
    }

    @Override
    public void onSelfMuted(int minute) {
    }

    @Override
    public void onSelfKicked() {
        // Clearing the id before finish stops onDestroy from leaving a meeting the user has
        // already been removed from.
        joinedMeetingId = null;
        finish();
    }

    @Override
    public void onReceivePrivateMessage(XHIMMessage msg) {
    }

    @Override
    public void onReceiveRealtimeData(byte[] data, String id) {
    }

    @Override
    public void onMeetingError(String meetingId, String error) {
        // Meeting errors and push errors are shown in the status line; they do not change
        // joinedMeetingId.
        status.setText(error);
    }

    @Override
    public void onJoined(String meetingId, String memberId) {
    }

    @Override
    public void onLeft(String meetingId, String memberId) {
    }

    @Override
    public void onPushStreamError(String error) {
        status.setText(error);
    }
}
