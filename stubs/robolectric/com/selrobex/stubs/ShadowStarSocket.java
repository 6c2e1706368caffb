/*
 * Stand-in for the SDK's native libraries (libstarCore, libselroBex), which are not available.
 * A Robolectric shadow of StarSocket: under instrumentedPackages System.loadLibrary is a no-op
 * and every native method of StarSocket lands here. Each call is answered the way one server on
 * this machine would answer it, through StarSocket's own Java upcalls: the message server keeps
 * the users logged in here and hands messages to them, the chat-room server keeps rooms and
 * members, the live server keeps channels and uploaders, the VoIP server pairs a call with its
 * answer, the direct link pairs two users. No media is carried: audio/video setup and rendering
 * calls are accepted and do nothing; the image helpers do their plain Java work.
 */
package com.selrobex.stubs;

import android.os.SystemClock;
import android.view.Surface;

import com.selrobex.starrtcsdk.socket.StarSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every call is answered synchronously on the calling thread, and the callbacks run before the
 * native method returns. The answers come from state shared by all sockets in the test. The real
 * SDK instead talks to remote servers, and its callbacks arrive later.
 */
@Implements(value = StarSocket.class, isInAndroidSdk = false)
public class ShadowStarSocket {
    private static final String OK = "GEN_SUCCESS";

    /** The one server on this machine: its state lives as long as the test's sandbox. */
    static final class Server {
        final Map<String, ShadowStarSocket> online = new LinkedHashMap<>();
        final Map<String, List<String[]>> offline = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Map<String, Room> rooms = new LinkedHashMap<>();
        final Map<String, Map<String, String>> roomLists = new LinkedHashMap<>();
        final Map<String, Channel> channels = new LinkedHashMap<>();
        final Map<String, ShadowStarSocket> pendingCalls = new LinkedHashMap<>();
        final AtomicLong ids = new AtomicLong(1);
        String pushMode = "";

        String newId(String prefix) {
            String n = Long.toString(ids.getAndIncrement());
            StringBuilder id = new StringBuilder(prefix);
            while (id.length() + n.length() < 16) {
                id.append('0');
            }
            return id.append(n).toString();
        }
    }

    static final class Group {
        String name;
        String creator;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> pushIgnored = new LinkedHashSet<>();
    }

    static final class Room {
        String name;
        String creator;
        int type;
        final Map<String, ShadowStarSocket> members = new LinkedHashMap<>();
        final Map<String, Long> bannedUntil = new LinkedHashMap<>();
    }

    static final class Channel {
        String streamId;
        String creator;
        final Map<String, ShadowStarSocket> uploaders = new LinkedHashMap<>();
        final Map<String, ShadowStarSocket> audience = new LinkedHashMap<>();
    }

    private static Server server = new Server();

    @RealObject
    private StarSocket real;

    private String userId;
    private String roomId;
    private String channelId;
    private int channelOid;
    private boolean uploading;
    private String callPeer;
    private ShadowStarSocket farPeer;

    @Resetter
    public static void reset() {
        server = new Server();
    }

    /** The users logged in on the message server, for tests. */
    public static synchronized Set<String> onlineUsers() {
        return new LinkedHashSet<>(server.online.keySet());
    }

    /** The users in this chat room or live channel (uploaders and audience), for tests. */
    public static synchronized Set<String> present(String id) {
        Set<String> in = new LinkedHashSet<>();
        Room r = server.rooms.get(id);
        Channel c = server.channels.get(id);
        if (r != null) {
            in.addAll(r.members.keySet());
        }
        if (c != null) {
            in.addAll(c.uploaders.keySet());
            in.addAll(c.audience.keySet());
        }
        return in;
    }

    private static String now() {
        return Long.toString(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- message server

    @Implementation
    protected int msgServerStart(String host, int port, String agentLogin, String userLogin, String starToken) {
        // host, port, agentLogin and starToken are ignored here. No connection is made and any
        // userLogin is accepted, whereas the real call connects to the message server at host and
        // port.
        List<String[]> waiting;
        synchronized (ShadowStarSocket.class) {
            ShadowStarSocket previous = server.online.get(userLogin);
            if (previous != null && previous != this) {
                server.online.remove(userLogin);
                previous.userId = null;
                previous.real.starSocketMsgErr("MSGSERVER_ERRID_DUPLICATE_LOGIN");
            }
            userId = userLogin;
            server.online.put(userLogin, this);
            waiting = server.offline.remove(userLogin);
        }
        real.starSocketOnline(0);
        if (waiting != null) {
            for (String[] m : waiting) {
                real.starSocketGetNewMsg(m[0], m[1], m[2]);
            }
        }
        return 0;
    }

    @Implementation
    protected void msgServerStop() {
        synchronized (ShadowStarSocket.class) {
            if (userId != null && server.online.get(userId) == this) {
                server.online.remove(userId);
            }
            userId = null;
        }
    }

    @Implementation
    protected int sendMsg(int msgIndex, String targetId, int isPush, String msg, String pushInfo, int msgType) {
        if (userId == null) {
            return -1;
        }
        String ts = now();
        ShadowStarSocket target;
        synchronized (ShadowStarSocket.class) {
            target = server.online.get(targetId);
            if (target == null && isPush == 1) {
                List<String[]> box = server.offline.get(targetId);
                if (box == null) {
                    box = new ArrayList<>();
                    server.offline.put(targetId, box);
                }
                box.add(new String[]{userId, ts, msg});
            }
        }
        real.starSocketSendMsgFin(msgIndex, server.newId("sys"), ts);
        if (target != null) {
            target.real.starSocketGetNewMsg(userId, ts, msg);
        }
        return 0;
    }

    @Implementation
    protected int sendGroupMsg(String groupId, int groupMsgIndex, String groupName, int isBroadcast, String msg,
            String pushInfo, int msgType) {
        List<ShadowStarSocket> receivers = new ArrayList<>();
        boolean member;
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            member = g != null && g.members.contains(userId);
            if (member) {
                for (String m : g.members) {
                    ShadowStarSocket s = server.online.get(m);
                    if (s != null && s != this) {
                        receivers.add(s);
                    }
                }
            }
        }
        String ts = now();
        real.starSocketSendGroupMsgFin(member ? OK : "GROUP_ERRID_NOT_MEMBER", groupMsgIndex, groupId, ts);
        for (ShadowStarSocket s : receivers) {
            s.real.starSocketGetNewGroupMsg(groupId, userId, ts, msg);
        }
        return member ? 0 : -1;
    }

    @Implementation
    protected int applyCreateGroup(int reqIndex, String appId, String groupName) {
        Group g = new Group();
        g.name = groupName;
        g.creator = userId;
        g.members.add(userId);
        String id = server.newId("g");
        synchronized (ShadowStarSocket.class) {
            server.groups.put(id, g);
        }
        real.starSocketApplyCreateGroupFin(OK, reqIndex, id);
        return 0;
    }

    @Implementation
    protected int applyDelGroup(int reqIndex, String groupId) {
        boolean ok;
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            ok = g != null && userId.equals(g.creator);
            if (ok) {
                server.groups.remove(groupId);
            }
        }
        real.starSocketApplyDelGroupFin(ok ? OK : "GROUP_ERRID_NO_RIGHT", reqIndex, groupId);
        return 0;
    }

    @Implementation
    protected int applyAddUserToGroup(int reqIndex, String groupId, String agentId, String param) {
        boolean ok;
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            ok = g != null;
            if (ok) {
                for (String id : agentId.split(",")) {
                    if (!id.isEmpty()) {
                        g.members.add(id);
                    }
                }
            }
        }
        real.starSocketApplyAddUserToGroupFin(ok ? OK : "GROUP_ERRID_NOT_EXIST", reqIndex, groupId);
        return 0;
    }

    @Implementation
    protected int applyRemoveUserToGroup(int reqIndex, String groupId, String agentId) {
        boolean ok;
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            ok = g != null;
            if (ok) {
                for (String id : agentId.split(",")) {
                    g.members.remove(id);
                }
            }
        }
        real.starSocketApplyRemoveUserFromGroupFin(ok ? OK : "GROUP_ERRID_NOT_EXIST", reqIndex, groupId);
        return 0;
    }

    @Implementation
    protected int applyGetGroupList(int reqIndex) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> creators = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            for (Map.Entry<String, Group> e : server.groups.entrySet()) {
                if (e.getValue().members.contains(userId)) {
                    ids.add(e.getKey());
                    names.add(e.getValue().name);
                    creators.add(e.getValue().creator);
                }
            }
        }
        real.starSocketApplyGetGroupListFin(OK, reqIndex, String.join(",", ids), String.join(",", names),
                String.join(",", creators));
        return 0;
    }

    @Implementation
    protected int applyGetUserList(int reqIndex, String groupId) {
        Group g;
        String members;
        synchronized (ShadowStarSocket.class) {
            g = server.groups.get(groupId);
            members = g == null ? "" : String.join(",", g.members);
        }
        real.starSocketApplyGetUserListFin(g == null ? "GROUP_ERRID_NOT_EXIST" : OK, reqIndex,
                g != null && g.pushIgnored.contains(userId) ? 1 : 0, members);
        return 0;
    }

    @Implementation
    protected int applySetGroupPushIgnore(String groupId) {
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            if (g != null) {
                g.pushIgnored.add(userId);
            }
        }
        real.starSocketSetPushIgnoreFin(OK, groupId);
        return 0;
    }

    @Implementation
    protected int applyUnsetGroupPushIgnore(String groupId) {
        synchronized (ShadowStarSocket.class) {
            Group g = server.groups.get(groupId);
            if (g != null) {
                g.pushIgnored.remove(userId);
            }
        }
        real.starSocketUnsetPushIgnoreFin(OK, groupId);
        return 0;
    }

    @Implementation
    protected int setPushMode(String pushMode) {
        server.pushMode = pushMode;
        real.starSocketSetPushModeOK();
        return 0;
    }

    @Implementation
    protected int getPushMode() {
        real.starSocketGetPushMode(server.pushMode);
        return 0;
    }

    @Implementation
    protected int getALiveUserNum() {
        int n;
        synchronized (ShadowStarSocket.class) {
            n = server.online.size();
        }
        real.starSocketGetAliveNumFin(n, 1);
        return 0;
    }

    @Implementation
    protected int getAllUserList(int pageIndex) {
        String list;
        synchronized (ShadowStarSocket.class) {
            list = String.join(",", server.online.keySet());
        }
        real.starSocketGetAllUserListOk(1, pageIndex, list);
        return 0;
    }

    // ---------------------------------------------------------------- chat rooms

    private Room joinRoom(String id) {
        synchronized (ShadowStarSocket.class) {
            Room r = server.rooms.get(id);
            if (r != null) {
                r.members.put(userId, this);
                roomId = id;
            }
            return r;
        }
    }

    @Implementation
    protected int createChatRoom(String host, int port, String agentId, String user, String userToken, int maxMember,
            int memberLimit, String chatRoomName) {
        if (userId == null) {
            userId = user;
        }
        Room r = new Room();
        r.name = chatRoomName;
        r.creator = user;
        r.type = maxMember;
        String id = server.newId("r");
        synchronized (ShadowStarSocket.class) {
            server.rooms.put(id, r);
        }
        joinRoom(id);
        real.chatroomCreateOK(id, 0);
        return 0;
    }

    @Implementation
    protected int joinChatRoom(String host, int port, String agentId, String user, String userToken, String roomIdToJoin) {
        if (userId == null) {
            userId = user;
        }
        if (joinRoom(roomIdToJoin) == null) {
            real.chatroomJoinFailed(roomIdToJoin, "CHATROOM_ERRID_ROOMID_NOT_EXIST");
            return -1;
        }
        real.chatroomJoinOK(roomIdToJoin, 0);
        return 0;
    }

    @Implementation
    protected void stopChatRoomConnection() {
        synchronized (ShadowStarSocket.class) {
            Room r = roomId == null ? null : server.rooms.get(roomId);
            if (r != null) {
                r.members.remove(userId);
            }
            roomId = null;
        }
        real.chatroomStopOK();
    }

    @Implementation
    protected int deleteChatRoom() {
        String id = roomId;
        Room r;
        synchronized (ShadowStarSocket.class) {
            r = id == null ? null : server.rooms.get(id);
            if (r != null && r.creator.equals(userId)) {
                server.rooms.remove(id);
            }
        }
        if (r == null || !r.creator.equals(userId)) {
            real.chatroomDeleteFailed(id, "CHATROOM_ERRID_NO_RIGHT");
            return -1;
        }
        real.chatroomDeleteOK(id);
        return 0;
    }

    private List<ShadowStarSocket> roomMates() {
        List<ShadowStarSocket> mates = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            Room r = roomId == null ? null : server.rooms.get(roomId);
            if (r != null) {
                for (ShadowStarSocket s : r.members.values()) {
                    if (s != this) {
                        mates.add(s);
                    }
                }
            }
        }
        return mates;
    }

    private int bannedSeconds() {
        synchronized (ShadowStarSocket.class) {
            Room r = roomId == null ? null : server.rooms.get(roomId);
            Long until = r == null ? null : r.bannedUntil.get(userId);
            long left = until == null ? 0 : until - SystemClock.elapsedRealtime();
            return left > 0 ? (int) ((left + 999) / 1000) : 0;
        }
    }

    @Implementation
    protected int sendChat(String jsonData) {
        int banned = bannedSeconds();
        if (banned > 0) {
            real.chatroomSendMsgBanned(banned);
            return -1;
        }
        for (ShadowStarSocket s : roomMates()) {
            s.real.chatroomGetNewMsg(userId, jsonData);
        }
        return 0;
    }

    @Implementation
    protected int sendPrivateChat(String recvAgentId, String jsonData) {
        for (ShadowStarSocket s : roomMates()) {
            if (recvAgentId.equals(s.userId)) {
                s.real.chatroomGetNewPrivateMsg(userId, jsonData);
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected int kickOutUser(String kicked) {
        ShadowStarSocket target = null;
        for (ShadowStarSocket s : roomMates()) {
            if (kicked.equals(s.userId)) {
                target = s;
            }
        }
        if (target == null) {
            real.chatroomKickOutFailed(kicked, "CHATROOM_ERRID_USER_NOT_EXIST");
            return -1;
        }
        synchronized (ShadowStarSocket.class) {
            server.rooms.get(roomId).members.remove(kicked);
            target.roomId = null;
        }
        target.real.chatroomKickedOut();
        real.chatroomKickOutOK(kicked);
        return 0;
    }

    @Implementation
    protected int banToSendMsg(String banned, int tmSec) {
        synchronized (ShadowStarSocket.class) {
            Room r = roomId == null ? null : server.rooms.get(roomId);
            if (r == null || !r.members.containsKey(banned)) {
                real.chatroomBanToSendMsgFailed(banned, tmSec, "CHATROOM_ERRID_USER_NOT_EXIST");
                return -1;
            }
            r.bannedUntil.put(banned, SystemClock.elapsedRealtime() + tmSec * 1000L);
        }
        real.chatroomBanToSendMsgOK(banned, 0);
        return 0;
    }

    @Implementation
    protected void queryRoomOnlineNumber(String queriedRoomId) {
        int n;
        synchronized (ShadowStarSocket.class) {
            Room r = server.rooms.get(queriedRoomId);
            n = r == null ? 0 : r.members.size();
        }
        real.getRoomOnlineNumber(queriedRoomId, n);
    }

    private static String listKey(String owner, int listType) {
        return owner + "/" + listType;
    }

    @Implementation
    protected int saveToChatRoomList(String host, int port, String ownerId, int listType, String listRoomId, String data) {
        synchronized (ShadowStarSocket.class) {
            Map<String, String> list = server.roomLists.get(listKey(ownerId, listType));
            if (list == null) {
                list = new LinkedHashMap<>();
                server.roomLists.put(listKey(ownerId, listType), list);
            }
            list.put(listRoomId, data);
        }
        real.saveToChatRoomListOK(listRoomId);
        return 0;
    }

    @Implementation
    protected int delFromChatRoomList(String host, int port, String ownerId, int listType, String listRoomId) {
        boolean removed;
        synchronized (ShadowStarSocket.class) {
            Map<String, String> list = server.roomLists.get(listKey(ownerId, listType));
            removed = list != null && list.remove(listRoomId) != null;
        }
        if (removed) {
            real.delFromChatRoomListOK(listRoomId);
        } else {
            real.delFromChatRoomListFailed("CHATROOM_ERRID_ROOMID_NOT_EXIST");
        }
        return 0;
    }

    @Implementation
    protected int queryAllChatRoomList(String host, int port, String ownerId, String listTypes) {
        List<String> roomIds = new ArrayList<>();
        List<String> creators = new ArrayList<>();
        List<String> data = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            for (String type : listTypes.split(",")) {
                for (Map.Entry<String, Map<String, String>> e : server.roomLists.entrySet()) {
                    if (!e.getKey().endsWith("/" + type.trim())) {
                        continue;
                    }
                    for (Map.Entry<String, String> item : e.getValue().entrySet()) {
                        roomIds.add(item.getKey());
                        creators.add(e.getKey().substring(0, e.getKey().lastIndexOf('/')));
                        data.add(item.getValue());
                    }
                }
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("roomIdList", String.join(",", roomIds));
            result.put("creatorList", String.join(",", creators));
            result.put("userDefineDataList", String.join(",", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        real.chatroomQueryAllListOK(result.toString());
        return 0;
    }

    // ---------------------------------------------------------------- live / meeting channels

    private int createChannel(String user, String streamId) {
        if (userId == null) {
            userId = user;
        }
        Channel c = new Channel();
        c.streamId = streamId;
        c.creator = user;
        String id = server.newId("c");
        synchronized (ShadowStarSocket.class) {
            server.channels.put(id, c);
        }
        real.starLiveCreateChannelOk(id);
        return 0;
    }

    @Implementation
    protected int interface_starLiveCreateLoginChannel(String host, int port, String agentId, String user, String userToken,
            String streamId, int oid, String payload, String extra, int isRealTime) {
        return createChannel(user, streamId);
    }

    @Implementation
    protected int interface_starLiveCreatePublicChannel(String host, int port, String agentId, String user, String userToken,
            String streamId, int oid, String payload, int isRealTime) {
        return createChannel(user, streamId);
    }

    @Implementation
    protected int interface_starLiveCreateGroupChannel(String host, int port, String agentId, String user, String userToken,
            String streamId, String payload, String extra) {
        return createChannel(user, streamId);
    }

    @Implementation
    protected int interface_starLiveCreateBroadcastChannel(String host, int port, String agentId, String user,
            String userToken, String streamId, int oid, String payload, int isRealTime) {
        return createChannel(user, streamId);
    }

    @Implementation
    protected int interface_starLiveStartUploadSrcServer(String host, int port, String agentId, String user,
            String userToken, String channel, int oid, int mode) {
        if (userId == null) {
            userId = user;
        }
        List<ShadowStarSocket> others = new ArrayList<>();
        List<String> present = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            Channel c = server.channels.get(channel);
            if (c == null) {
                real.starLiveApplyUploadChannelFailed("LIVESRC_ERRID_CHANNEL_NOT_EXIST");
                return -1;
            }
            present.addAll(c.uploaders.keySet());
            others.addAll(c.uploaders.values());
            others.addAll(c.audience.values());
            c.uploaders.put(user, this);
            channelId = channel;
            channelOid = oid;
            uploading = true;
        }
        real.starLiveApplyUploadChannelOK(channel, channel);
        for (String up : present) {
            real.liveSrcUploaderAdd(up, oid);
        }
        for (ShadowStarSocket s : others) {
            if (s.uploading) {
                s.real.liveSrcUploaderAdd(user, s.channelOid);
            } else {
                s.real.liveVdnUploaderAdd(user, s.channelOid);
            }
        }
        return 0;
    }

    @Implementation
    protected int interface_starLiveApplyDownload(String host, int port, String agentId, String user, String userToken,
            String channel, int oid) {
        if (userId == null) {
            userId = user;
        }
        List<String> present = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            Channel c = server.channels.get(channel);
            if (c == null) {
                real.starLiveApplyDownloadFailed(channel);
                return -1;
            }
            present.addAll(c.uploaders.keySet());
            c.audience.put(user, this);
            channelId = channel;
            channelOid = oid;
            uploading = false;
        }
        real.starLiveApplyDownloadOk(channel);
        for (String up : present) {
            real.liveVdnUploaderAdd(up, oid);
        }
        return 0;
    }

    private void leaveChannel() {
        List<ShadowStarSocket> others = new ArrayList<>();
        boolean wasUploader;
        synchronized (ShadowStarSocket.class) {
            Channel c = channelId == null ? null : server.channels.get(channelId);
            wasUploader = uploading;
            if (c != null) {
                c.uploaders.remove(userId);
                c.audience.remove(userId);
                others.addAll(c.uploaders.values());
                others.addAll(c.audience.values());
            }
            channelId = null;
            uploading = false;
        }
        if (wasUploader) {
            for (ShadowStarSocket s : others) {
                if (s.uploading) {
                    s.real.liveSrcUploaderRemove(userId, s.channelOid);
                } else {
                    s.real.liveVdnUploaderRemove(userId, s.channelOid);
                }
            }
        }
    }

    @Implementation
    protected void interface_stopUploadSrcServer() {
        leaveChannel();
        real.starLiveSrcStopOK();
    }

    @Implementation
    protected void interface_stopLiveDownload() {
        leaveChannel();
        real.starLiveVdnStopOK();
    }

    @Implementation
    protected void interface_deleteChannel() {
        String id = channelId;
        leaveChannel();
        synchronized (ShadowStarSocket.class) {
            if (id != null) {
                server.channels.remove(id);
            }
        }
        real.deleteChannelOk(id == null ? "" : id);
    }

    @Implementation
    protected void interface_setUploader(String uploaderId) {
        real.setUploaderOk(uploaderId, OK);
    }

    @Implementation
    protected void interface_pushRtmp(String rtmpUrl) {
        real.pushRtmpOk(rtmpUrl);
    }

    @Implementation
    protected void interface_stopPushRtmp() {
        real.stopPushRtmpOk("");
    }

    @Implementation
    protected void interface_insertRealtimeData(int upId, byte[] data, int dataLen) {
        List<ShadowStarSocket> others = new ArrayList<>();
        synchronized (ShadowStarSocket.class) {
            Channel c = channelId == null ? null : server.channels.get(channelId);
            if (c != null) {
                others.addAll(c.uploaders.values());
                others.addAll(c.audience.values());
            }
        }
        byte[] copy = java.util.Arrays.copyOf(data, dataLen);
        for (ShadowStarSocket s : others) {
            if (s == this) {
                continue;
            }
            if (s.uploading) {
                s.real.starLiveSrcGetRealtimeData(upId, copy, dataLen);
            } else {
                s.real.starLiveVdnGetRealtimeData(upId, copy, dataLen);
            }
        }
    }

    // ---------------------------------------------------------------- VoIP server

    @Implementation
    protected void interface_voipCalling(String serverIp, int port, String agentId, String user, String userToken,
            String targetId, int index) {
        if (userId == null) {
            userId = user;
        }
        synchronized (ShadowStarSocket.class) {
            server.pendingCalls.put(targetId, this);
            callPeer = targetId;
        }
        real.voipCallingAck();
    }

    @Implementation
    protected void interface_voipResponse(String serverIp, int port, String agentId, String user, String userToken,
            String targetId, int index) {
        if (userId == null) {
            userId = user;
        }
        ShadowStarSocket caller;
        synchronized (ShadowStarSocket.class) {
            caller = server.pendingCalls.get(user);
            if (caller != null && targetId.equals(caller.userId)) {
                server.pendingCalls.remove(user);
                callPeer = targetId;
            } else {
                caller = null;
            }
        }
        if (caller == null) {
            real.voipResponseFailed("VOIP_ERRID_NO_CALLING");
            return;
        }
        real.voipResponseOk(targetId);
        caller.real.voipCallingOk(user);
    }

    @Implementation
    protected void interface_stopVoip(int oid) {
        synchronized (ShadowStarSocket.class) {
            if (callPeer != null && server.pendingCalls.get(callPeer) == this) {
                server.pendingCalls.remove(callPeer);
            }
            callPeer = null;
        }
        // 2: stopped on request (0 and 1 would report a call nobody answered)
        real.voipStopOK(2);
    }

    // ---------------------------------------------------------------- direct link (P2P)

    @Implementation
    protected void interface_connectFarVoip(String voipServerAddr) {
        ShadowStarSocket peer;
        synchronized (ShadowStarSocket.class) {
            peer = server.online.get(voipServerAddr);
        }
        if (peer == null || peer == this) {
            real.connectFarVoipFailed();
            return;
        }
        farPeer = peer;
        peer.farPeer = this;
        real.connectFarVoipOK();
        peer.real.connectFarVoipOK();      // the link is up at both ends: the callee may answer over it
    }

    @Implementation
    protected void interface_sendMsgDataToFar(String data, int length) {
        ShadowStarSocket peer = farPeer;
        if (peer != null) {
            peer.real.voipDirectLinkRecvMsg(data);
        }
    }

    @Implementation
    protected void interface_closeFarVoip() {
        ShadowStarSocket peer = farPeer;
        farPeer = null;
        if (peer != null && peer.farPeer == this) {
            peer.farPeer = null;
        }
    }

    // ---------------------------------------------------------------- plain Java helpers

    @Implementation
    protected int interface_getRelativeTime() {
        return (int) SystemClock.elapsedRealtime();
    }

    @Implementation
    protected int interface_setSurface(Surface s, int oid, int upId) {
        return 0;
    }

    /** NV21 (Y plane, then interleaved V/U) to ARGB pixels, BT.601. */
    @Implementation
    protected int interface_NV21ToARGB(int width, int height, int[] argb, byte[] nv21, int cropType) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                int uv = frame + (j >> 1) * width + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * Math.max(y, 0);
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return 0;
    }

    /** ARGB pixels to NV21, BT.601. */
    @Implementation
    protected int interface_ARGBToNV21(int width, int height, byte[] nv21, int[] argb, int cropType) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[j * width + i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int uv = frame + (j >> 1) * width + i;
                    nv21[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return 0;
    }

    /** Scales an NV12 frame (w x h) to dst_w x dst_h by nearest sample. */
    @Implementation
    protected int interface_cropSmall(int w, int h, byte[] srcY, byte[] dstY, int dstW, int dstH, int rotation) {
        if (w <= 0 || h <= 0 || dstW <= 0 || dstH <= 0) {
            return -1;
        }
        for (int j = 0; j < dstH; j++) {
            int sj = j * h / dstH;
            for (int i = 0; i < dstW; i++) {
                dstY[j * dstW + i] = srcY[sj * w + i * w / dstW];
            }
        }
        for (int j = 0; j < dstH / 2; j++) {
            int sj = j * h / dstH;
            for (int i = 0; i < dstW / 2; i++) {
                int si = i * w / dstW;
                dstY[dstW * dstH + j * dstW + 2 * i] = srcY[w * h + sj * w + 2 * si];
                dstY[dstW * dstH + j * dstW + 2 * i + 1] = srcY[w * h + sj * w + 2 * si + 1];
            }
        }
        return 0;
    }

    /** Camera NV21 frame to planar Y/U/V of the crop size (top-left crop, no rotation). */
    @Implementation
    protected int interface_rotateAndCropToNV12(int cropWidth, int cropHeight, byte[] srcY, int srcFrameDataLen,
            byte[] dstY, int dstFrameYDataLen, byte[] dstU, int dstFrameUDataLen, byte[] dstV, int dstFrameVDataLen,
            int rotation, int cropType, int paddingTopLen) {
        return splitPlanes(cropWidth, cropHeight, srcY, srcFrameDataLen, srcY, -1, dstY, dstFrameYDataLen, dstU,
                dstFrameUDataLen, dstV, dstFrameVDataLen);
    }

    @Implementation
    protected int interface_rotateAndCropVideoRawToNV12(int cropWidth, int cropHeight, byte[] srcY, byte[] srcUV,
            int srcFrameDataLen, byte[] dstY, int dstFrameYDataLen, byte[] dstU, int dstFrameUDataLen, byte[] dstV,
            int dstFrameVDataLen, int rotation, int cropType, int paddingTopLen) {
        return splitPlanes(cropWidth, cropHeight, srcY, srcFrameDataLen, srcUV, 0, dstY, dstFrameYDataLen, dstU,
                dstFrameUDataLen, dstV, dstFrameVDataLen);
    }

    private static int splitPlanes(int w, int h, byte[] srcY, int srcLen, byte[] srcUV, int uvStart, byte[] dstY,
            int dstYLen, byte[] dstU, int dstULen, byte[] dstV, int dstVLen) {
        int ySize = Math.min(Math.min(w * h, dstYLen), Math.min(dstY.length, srcY.length));
        System.arraycopy(srcY, 0, dstY, 0, ySize);
        int uvOffset = uvStart >= 0 ? uvStart : w * h;
        int n = Math.min(Math.min(dstULen, dstVLen), Math.min(dstU.length, dstV.length));
        for (int k = 0; k < n && uvOffset + 2 * k + 1 < srcUV.length; k++) {
            dstV[k] = srcUV[uvOffset + 2 * k];
            dstU[k] = srcUV[uvOffset + 2 * k + 1];
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
