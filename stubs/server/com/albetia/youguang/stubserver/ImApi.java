/*
 * Stand-in back end (stubs/server): chat groups (create, detail, invite, kick, leave/disband, card name, apply and
 * its review, lists and search) and the business circle (posts, comments, praises). The group rooms themselves
 * live in prosody (stubs/xmpp), named by the group's jId.
 */
package com.albetia.youguang.stubserver;

import com.albetia.youguang.stubserver.Data.Group;
import com.albetia.youguang.stubserver.Data.Msg;
import com.albetia.youguang.stubserver.Data.Post;
import com.albetia.youguang.stubserver.Data.User;
import com.albetia.youguang.stubserver.StubServer.Fail;
import com.albetia.youguang.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.albetia.youguang.stubserver.StubServer.map;

class ImApi {

    static void register(StubServer s) {
        Data d = s.data;
        s.on("skim/user/group/detail", r -> detail(d, group(d, r), r.user()));
        s.on("skim/user/group/save", r -> {
            User u = r.user();
            Group g;
            if (r.p("groupId").isEmpty()) {
                if (!"true".equals(r.p("chkagreement"))) throw new Fail("14", "请同意群聊协议");
                g = new Group();
                g.groupId = d.next();
                g.jId = "g" + g.groupId;
                g.ownerId = u.id;
                g.members.put(u.id, u.name);
                g.groupName = r.need("groupName");
                d.groups.put(g.groupId, g);
            } else {
                g = owned(d, r, u);
                if (!r.p("groupName").isEmpty()) notice(d, g, g.members.keySet(), 902, r.p("groupName"), u, null, null);
                if (r.params.containsKey("groupDesc")) notice(d, g, g.members.keySet(), 905, r.p("groupDesc"), u, null, null);
            }
            if (!r.p("groupName").isEmpty()) g.groupName = r.p("groupName");
            if (r.params.containsKey("groupDesc")) g.groupDesc = r.p("groupDesc");
            if (r.params.containsKey("profileImg")) g.profileImg = r.p("profileImg");
            if (r.params.containsKey("adminAuditFlag")) g.adminAuditFlag = flag(r.p("adminAuditFlag"));
            if (r.params.containsKey("memberInviteFlag")) g.memberInviteFlag = flag(r.p("memberInviteFlag"));
            return map("groupId", g.groupId, "jId", g.jId);
        });
        s.on("skim/user/group/invite", r -> {
            User u = r.user();
            Group g = group(d, r);
            if ("1".equals(r.p("flag")) && !g.members.containsKey(u.id)) {       // joins by the group's QR code
                join(g, u);
                return null;
            }
            if (!g.members.containsKey(u.id) || !u.id.equals(g.ownerId) && !"1".equals(g.memberInviteFlag)) throw new Fail("403", "没有邀请权限");
            for (String id : r.need("userIds").split(",")) {
                User m = d.users.get(id.trim());
                if (m == null) m = d.byImUserId(id.trim());
                if (m == null) throw new Fail("404", "用户不存在");
                join(g, m);
                notice(d, g, g.members.keySet(), 907, "", u, m, null);
            }
            return null;
        });
        s.on("skim/user/group/kickout", r -> {
            Group g = owned(d, r, r.user());
            User m = d.byImUserId(r.need("imUserId"));
            if (m == null || !g.members.containsKey(m.id) || m.id.equals(g.ownerId)) throw new Fail("404", "该成员不在群中");
            List<String> all = new ArrayList<>(g.members.keySet());
            notice(d, g, all, 904, "", d.users.get(g.ownerId), m, null);
            g.members.remove(m.id);
            return null;
        });
        s.on("skim/user/group/leave", r -> {
            User u = r.user();
            Group g = group(d, r);
            if (!g.members.containsKey(u.id)) throw new Fail("404", "您不在该群中");
            if (u.id.equals(g.ownerId)) {
                d.groups.remove(g.groupId);
                notice(d, g, g.members.keySet(), 903, g.groupName, u, null, null);
            } else {
                notice(d, g, new ArrayList<>(g.members.keySet()), 904, "", u, u, null);
                g.members.remove(u.id);
            }
            return null;
        });
        s.on("skim/group/nickname/set", r -> {
            User u = r.user();
            Group g = group(d, r);
            if (!g.members.containsKey(u.id)) throw new Fail("404", "您不在该群中");
            String old = g.members.put(u.id, r.need("nickName"));
            notice(d, g, g.members.keySet(), 901, r.p("nickName"), u, u, old);
            return null;
        });
        s.on("skim/user/group/apply", r -> {
            User u = r.user();
            Group g = group(d, r);
            if (g.members.containsKey(u.id)) throw new Fail("21", "您已在群中");
            if (!"1".equals(g.adminAuditFlag)) {
                join(g, u);
                return null;
            }
            g.applicants.add(u.id);
            Msg m = d.msg(d.users.get(g.ownerId), 3, "入群申请", "<a id=" + u.id + ",type=1>" + u.name + "</a>申请加入<a id=" + g.groupId
                    + ",type=2,jId=" + g.jId + ">" + g.groupName + "</a>", Data.now(), false);
            m.groupId = g.groupId;
            m.sendId = m.id;
            m.auditStatus = "0";
            m.applyId = u.id;
            m.messageType = "";
            return null;
        });
        s.on("skim/group/handle/feedback", r -> {
            User u = r.user();
            Msg m = null;
            for (Msg x : d.messages) if (x.type == 3 && x.sendId.equals(r.need("sendId")) && x.userId.equals(u.id)) m = x;
            if (m == null || !"0".equals(m.auditStatus)) throw new Fail("404", "申请不存在或已处理");
            Group g = d.groups.get(m.groupId);
            if (g == null) throw new Fail("404", "群不存在");
            User applicant = d.users.get(m.applyId);
            g.applicants.remove(applicant.id);
            boolean agree = "true".equals(r.p("agreeFlag"));
            m.auditStatus = agree ? "1" : "2";
            if (agree) join(g, applicant);
            return detail(d, g, u);
        });
        s.on("skim/user/groups", r -> {
            User u = r.user();
            List<Object> mine = new ArrayList<>(), joined = new ArrayList<>();
            for (Group g : d.groups.values()) {
                if (u.id.equals(g.ownerId)) mine.add(brief(g, u));
                else if (g.members.containsKey(u.id)) joined.add(brief(g, u));
            }
            return map("data", List.of(map("groupType", "2", "groups", mine), map("groupType", "3", "groups", joined)));
        });
        s.on("skim/group/select", r -> map("data", search(d, r.user(), r.p("groupName"))));
        s.on("skim/group/retrieve", r -> map("data", OfficeApi.page(search(d, r.user(), r.p("retrieveName")), r)));
        s.on("skim/user/msg/delete", r -> {     // delete "1" for me, "2" retract; type 1 single, 2 group
            User u = r.user();
            if (!r.p("delete").matches("[12]") || !r.p("type").matches("[12]")) throw new Fail("400", "参数错误");
            d.deletedMessages.put(r.need("messageId"), map("userId", u.id, "type", r.p("type"), "delete", r.p("delete")));
            return null;
        });

        s.on("skim/circle/msg/add", r -> {
            User u = r.user();
            Post p = new Post();
            p.msgId = d.next();
            p.userId = u.id;
            p.type = r.num("type", 1);
            p.text = r.p("text");
            p.title = r.p("title");
            p.location = r.p("location");
            p.images = r.p("images").isEmpty() ? "[]" : r.p("images");
            if (p.text.isEmpty() && "[]".equals(p.images)) throw new Fail("22", "内容不能为空");
            p.time = System.currentTimeMillis() / 1000;
            d.posts.add(p);
            return p.msgId;
        });
        s.on("skim/circle/msg/list", r -> posts(d, r, null));
        s.on("skim/circle/user/msg/list", r -> posts(d, r, d.byImUserId(r.need("imUserId"))));
        s.on("skim/circle/msg/delete", r -> {
            User u = r.user();
            Post p = post(d, r);
            if (!p.userId.equals(u.id)) throw new Fail("403", "只能删除自己的动态");
            d.posts.remove(p);
            return null;
        });
        s.on("skim/circle/msg/comment/add", r -> {
            User u = r.user();
            Post p = post(d, r);
            String id = d.next();
            p.comments.add(map("commentId", id, "userId", u.imUserId, "nickName", u.name, "toUserId", r.p("toUserId"),
                    "toNickname", r.p("toNickname"), "body", r.need("body"), "time", System.currentTimeMillis() / 1000));
            return id;
        });
        s.on("skim/circle/msg/comment/delete", r -> {
            User u = r.user();
            Post p = post(d, r);
            boolean gone = p.comments.removeIf(c -> c.get("commentId").equals(r.p("commentId"))
                    && (u.imUserId.equals(c.get("userId")) || u.id.equals(p.userId)));
            if (!gone) throw new Fail("404", "评论不存在");
            return null;
        });
        s.on("skim/circle/msg/comment/list", r -> {
            Post p = post(d, r);
            List<Object> out = new ArrayList<>();
            boolean after = r.p("commentId").isEmpty();
            for (Map<String, Object> c : p.comments) {
                if (after) out.add(c);
                else after = c.get("commentId").equals(r.p("commentId"));
            }
            return out;
        });
        s.on("skim/circle/msg/praise/add", r -> {
            User u = r.user();
            if (!post(d, r).praises.add(u.id)) throw new Fail("23", "已赞过");
            return null;
        });
        s.on("skim/circle/msg/praise/delete", r -> {
            User u = r.user();
            if (!post(d, r).praises.remove(u.id)) throw new Fail("23", "未赞过");
            return null;
        });
    }

    private static String flag(String v) {
        return "true".equals(v) || "1".equals(v) ? "1" : "0";
    }

    static void join(Group g, User u) throws Fail {
        if (g.members.size() >= g.maxCount) throw new Fail("24", "群成员已满");
        g.members.putIfAbsent(u.id, u.name);
    }

    /** A group notice from the system account to the given members (sent before a removed member leaves the list). */
    private static void notice(Data d, Group g, Iterable<String> userIds, int type, String content, User from, User to, String toName) {
        List<String> ims = new ArrayList<>();
        for (String id : userIds) ims.add(d.users.get(id).imUserId);
        Xmpp.notice(ims, map("objectId", g.jId, "type", type, "content", content, "timeSend", System.currentTimeMillis() / 1000,
                "fromUserId", from.imUserId, "fromUserName", g.members.getOrDefault(from.id, from.name),
                "toUserId", to == null ? null : to.imUserId, "toUserName", to == null ? null : toName != null ? toName : g.members.getOrDefault(to.id, to.name)));
    }

    private static Group group(Data d, Req r) throws Fail {
        r.user();
        Group g = d.groups.get(r.need("groupId"));
        if (g == null) throw new Fail("404", "群不存在");
        return g;
    }

    private static Group owned(Data d, Req r, User u) throws Fail {
        Group g = group(d, r);
        if (!u.id.equals(g.ownerId)) throw new Fail("403", "只有群主可以操作");
        return g;
    }

    /** ChatgroupsEntity / GroupsBean. */
    static Map<String, Object> brief(Group g, User me) {
        return map("groupId", g.groupId, "groupName", g.groupName, "profileImg", g.profileImg, "jId", g.jId, "userCount", g.members.size(),
                "usersCount", g.members.size(), "adminAuditFlag", g.adminAuditFlag, "joinFlag", g.members.containsKey(me.id) ? "1" : "0");
    }

    private static List<Object> search(Data d, User me, String q) {
        List<Object> out = new ArrayList<>();
        for (Group g : d.groups.values()) if (g.groupName.contains(q) || g.groupId.equals(q)) out.add(brief(g, me));
        return out;
    }

    private static Map<String, Object> detail(Data d, Group g, User me) {
        List<Object> members = new ArrayList<>();
        for (Map.Entry<String, String> e : g.members.entrySet()) {
            User u = d.users.get(e.getKey());
            members.add(map("nickName", e.getValue(), "imUserName", u.imUserId, "profileImg", u.profileImg, "mobile", u.mobile,
                    "shortMobile", u.shortMobile, "shortPhone", u.shortPhone, "managerFlag", u.id.equals(g.ownerId) ? "2" : "0",
                    "userId", u.id, "imUserId", u.imUserId, "operationType", 0));
        }
        return map("jId", g.jId, "groupId", g.groupId, "groupName", g.groupName, "groupDesc", g.groupDesc, "profileImg", g.profileImg,
                "userCount", g.members.size(), "maxCount", g.maxCount, "adminAuditFlag", g.adminAuditFlag,
                "memberInviteFlag", g.memberInviteFlag, "nickName", g.members.getOrDefault(me.id, ""),
                "managerFlag", me.id.equals(g.ownerId) ? "2" : "0", "data", members);
    }

    private static Post post(Data d, Req r) throws Fail {
        r.user();
        for (Post p : d.posts) if (p.msgId.equals(r.p("messageId"))) return p;
        throw new Fail("404", "动态不存在");
    }

    /** Newest first; messageId is the cursor (the last one the app has). */
    private static Object posts(Data d, Req r, User only) throws Fail {
        User me = r.user();
        List<Post> all = new ArrayList<>(d.posts);
        all.sort((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time) : b.msgId.compareTo(a.msgId));
        boolean after = r.p("messageId").isEmpty();
        int size = Math.max(1, r.num("pageSize", 10));
        List<Object> out = new ArrayList<>();
        for (Post p : all) {
            if (!after) {
                after = p.msgId.equals(r.p("messageId"));
                continue;
            }
            if (only != null && !only.id.equals(p.userId) || out.size() >= size) continue;
            User u = d.users.get(p.userId);
            List<Object> praises = new ArrayList<>();
            for (String id : p.praises) praises.add(map("userId", d.users.get(id).imUserId, "nickname", d.users.get(id).name));
            out.add(map("msgId", p.msgId, "userId", u.imUserId, "nickname", u.name, "profileImg", u.profileImg, "type", p.type,
                    "text", p.text, "title", p.title, "images", p.images, "location", p.location, "time", p.time,
                    "comments", p.comments, "praises", praises, "praise", praises.size(), "isPraise", p.praises.contains(me.id) ? 1 : 0));
        }
        return out;
    }
}
