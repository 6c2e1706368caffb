/*
 * Stand-in back end (stubs/server): the data the replacement server keeps in memory, and the small plain data set it
 * starts from (one organisation with offices and staff, ads, messages, to-do items, attendance rules, a chat group,
 * a circle post). reset() puts it back to that start.
 */
package com.albetia.youguang.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Data {

    /** The password of every seeded account, and the mobiles tests log in with. */
    public static final String PASSWORD = "test1234";
    public static final String MOBILE = "13800000001", MOBILE_SMS_CHECK = "13800000003", MOBILE_NO_ORG = "13800000004";
    /** An account outside any organisation whose application to join the seeded one waits for approval. */
    public static final String MOBILE_APPLYING = "13800000005";
    /** The organisation a user tries out (userExperience/experience). */
    public static final String EXPERIENCE_COMPANY = "体验企业";
    /** Where stored files are served: accessUrl + "/" + key. */
    public static final String FILE_BASE = "https://cloud.example/file";

    public static class User {
        public String id, mobile, password, name, userName, sex = "1", email = "", profileImg = "", sign = "", background = "";
        public String address = "", imUserId, imToken, companyId = "", officeId = "", position = "", phone = "", shortMobile = "", shortPhone = "";
        /** The company mobile shown in the organisation; the account mobile until edited. */
        public String companyMobile = "";
        /** A login from this account needs the SMS check (code 60). */
        public boolean smsCheck;
        /** Other companies this user oversees; user/identify lists them after the own one. */
        public final List<String> managedCompanies = new ArrayList<>();
        /** Pending application to an organisation: type "1" join / "2" create, the organisation's name. */
        public String applyType = "", applyCompany = "";
        /** Trying out the experience organisation. */
        public boolean experience;
        public int steps;
        /** Ids of the users who liked this user's steps of today. */
        public final List<String> likedBy = new ArrayList<>();
    }

    public static class Office {
        public String id, parentId, companyId, name;
    }

    public static class Msg {
        public String id, userId, message, title = "", sendDate, imageUrl = "", outUrl = "";
        /** 1 system, 2 helper, 3 group notice. */
        public int type;
        public String messageType = "1", applyId = "", groupId = "", sendId = "", auditStatus = "";
        /** Further key/value pairs the message carries after applyId (a field-task notice: its task). */
        public final Map<String, String> extend = new LinkedHashMap<>();
        public boolean read;
    }

    public static class Todo {
        public String id, userId, title, applyId, createDate;
        public boolean done;
    }

    public static class Clock {
        public String userId, signType, signTime, date, signStatusStr;
    }

    public static class Group {
        public String groupId, jId, groupName, groupDesc = "", profileImg = "", ownerId, groupType = "1";
        public String adminAuditFlag = "0", memberInviteFlag = "1";
        public int maxCount = 500;
        /** userId -> nickname in the group, in join order. */
        public final Map<String, String> members = new LinkedHashMap<>();
        public final Set<String> applicants = new LinkedHashSet<>();
    }

    public static class Post {
        public String msgId, userId, text, title = "", location = "", images = "[]";
        public int type;
        public long time;
        public final List<Map<String, Object>> comments = new ArrayList<>();
        public final Set<String> praises = new LinkedHashSet<>();
    }

    public static class Blob {
        public String key, userId, name, type;
        public transient byte[] bytes;
        public String time;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> companies = new LinkedHashMap<>();
    public final Map<String, Office> offices = new LinkedHashMap<>();
    public final List<Map<String, Object>> ads = new ArrayList<>();
    public final List<Msg> messages = new ArrayList<>();
    public final List<Todo> todos = new ArrayList<>();
    public final List<Clock> clocks = new ArrayList<>();
    public final Map<String, List<String[]>> rules = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final Map<String, Blob> blobs = new LinkedHashMap<>();
    /** Cloud-disk entries: id -> {id, userId, fileNames, fileUrls, fileSizes, fileType, uploadTime}. */
    public final Map<String, Map<String, Object>> disk = new LinkedHashMap<>();
    /** Collections: collectId -> fields as posted plus userId. */
    public final Map<String, Map<String, String>> collects = new LinkedHashMap<>();
    /** Collections removed, by id, until collected again. */
    public final transient Map<String, Map<String, String>> uncollected = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> tasks = new LinkedHashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    /** Service appointments (user/reservation). */
    public final List<Map<String, String>> reservations = new ArrayList<>();
    /** Chat messages deleted or retracted: packet id -> {userId, type, delete}. */
    public final Map<String, Map<String, Object>> deletedMessages = new LinkedHashMap<>();
    /** Meeting id -> state tag last posted. */
    public final Map<String, String> meetings = new LinkedHashMap<>();
    /** Web-login QR codes: uuid -> {userId, type, source, confirmFlag}. */
    public final Map<String, Map<String, Object>> qrLogins = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** The app version on offer (appinfo/upgrade/get). */
    public final Map<String, Object> release = new LinkedHashMap<>();
    /** Qiniu upload token -> {userId, key}, until used. */
    public final Map<String, String[]> uploads = new LinkedHashMap<>();
    /** Last SMS code sent to each mobile, and the last one sent at all. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public String lastSmsCode;
    private int seq;
    private final transient Random random = new Random();

    public Data() {
        reset();
    }

    public synchronized void reset() {
        users.clear(); companies.clear(); offices.clear(); ads.clear(); messages.clear(); todos.clear(); clocks.clear();
        rules.clear(); groups.clear(); posts.clear(); blobs.clear(); disk.clear(); collects.clear(); uncollected.clear(); tasks.clear();
        feedback.clear(); reservations.clear(); qrLogins.clear(); meetings.clear(); deletedMessages.clear(); tokens.clear(); uploads.clear(); smsCodes.clear();
        lastSmsCode = null;
        release.clear();
        release.putAll(Map.of("version", 1, "updateVersion", 1, "updateInstall", 1, "verName", "1.0", "remark", "", "appSize", 0, "downloadUrl", ""));
        seq = 100;
        companies.put("1", "示例科技有限公司");
        office("11", "0", "总经办");
        office("12", "11", "研发部");
        office("13", "11", "市场部");
        User a = user(MOBILE, "张三", "zhangsan");
        join(a, "12", "工程师");
        a.email = "zhangsan@company.example";
        User b = user("13800000002", "李四", "lisi");
        join(b, "13", "市场专员");
        b.sex = "2";
        User c = user(MOBILE_SMS_CHECK, "王五", "wangwu");
        join(c, "11", "总经理");
        c.smsCheck = true;
        user(MOBILE_NO_ORG, "赵六", "zhaoliu");
        a.steps = 8200; b.steps = 10400; c.steps = 3100;
        a.likedBy.add(b.id); a.likedBy.add(c.id);

        ad("2", "20", "开屏广告", "splash", new Color(0x2E7D32), "https://apps.service.example/app-https/5.4.5/#/daynews");
        ad("1", "10", "企业新闻", "banner1", new Color(0x1565C0), "https://apps.service.example/app-https/5.4.5/#/daynews");
        ad("1", "10", "产品发布", "banner2", new Color(0xEF6C00), "https://apps.service.example/app-https/5.4.5/#/weeknews");

        Msg leave = msg(a, 1, "请假审批", "李四提交的请假申请待您审批", "2026-12-14 09:30:00", false);
        leave.applyId = "5001";
        leave.messageType = "leaveaudit";
        msg(a, 1, "考勤提醒", "您12月13日下班未打卡", "2026-12-13 18:40:00", true).messageType = "attendance";
        msg(a, 2, "使用帮助", "工作台可以<a href=\"https://apps.service.example/help\">发起审批</a>、查看考勤", "2026-12-12 10:00:00", false).outUrl = "apps.service.example/help";
        msg(a, 3, "群通知", "王五已加入<a id=301,type=2,jId=g301>研发群</a>", "2026-12-14 10:15:00", true).groupId = "301";
        todo(a, "李四的请假申请", "5001");
        todo(a, "王五的报销申请", "5002");
        todo(b, "张三的出差申请", "5003");

        List<String[]> r = new ArrayList<>();
        r.add(new String[]{"上班时间", "09:00"});
        r.add(new String[]{"下班时间", "18:00"});
        r.add(new String[]{"打卡地点", "公司总部 200米范围内"});
        rules.put("1", r);

        Group g = new Group();
        g.groupId = "301";
        g.jId = "g301";
        g.groupName = "研发群";
        g.groupDesc = "研发部日常沟通";
        g.ownerId = a.id;
        g.members.put(a.id, a.name);
        g.members.put(b.id, b.name);
        groups.put(g.groupId, g);

        Post p = new Post();
        p.msgId = next();
        p.userId = b.id;
        p.type = 1;
        p.text = "今天的市场活动很成功！";
        p.time = System.currentTimeMillis() / 1000 - 3600;
        posts.add(p);

        User e = user(MOBILE_APPLYING, "钱七", "qianqi");
        e.applyType = "1";
        e.applyCompany = companies.get("1");
        // last, so the ids given before stay
        msg(b, 1, "缴费通知", "您有一笔停车费待缴纳", "2026-12-14 08:00:00", false).messageType = "epaynotice";
        // a second company, which 王五 of the head office oversees too
        companies.put("2", "示例贸易有限公司");
        office("21", "0", "销售部");
        offices.get("21").companyId = "2";
        join(user("13800000006", "孙八", "sunba"), "21", "销售经理");
        c.managedCompanies.add("2");
    }

    public String next() {
        return String.valueOf(++seq);
    }

    public String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** The IM token is the XMPP password; it stays the same for an IM user id, so prosody's account fits every run. */
    public static String imToken(String imUserId) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(("stub-im:" + imUserId).getBytes("UTF-8"));
            return String.format("%064x", new java.math.BigInteger(1, h)).substring(0, 24);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public User user(String mobile, String name, String userName) {
        User u = new User();
        u.id = next();
        u.mobile = mobile;
        u.password = PASSWORD;
        u.name = name;
        u.userName = userName;
        u.imUserId = String.valueOf(20000 + Integer.parseInt(u.id));
        u.imToken = imToken(u.imUserId);
        users.put(u.id, u);
        return u;
    }

    void join(User u, String officeId, String position) {
        u.officeId = officeId;
        u.companyId = offices.get(officeId).companyId;
        u.position = position;
        u.profileImg = FILE_BASE + "/avatar/" + u.userName + ".png";
        blob("avatar/" + u.userName + ".png", u.id, "image/png", png(new Color(0x6A1B9A), 96, 96));
    }

    private void office(String id, String parent, String name) {
        Office o = new Office();
        o.id = id;
        o.parentId = parent;
        o.companyId = "1";
        o.name = name;
        offices.put(id, o);
    }

    private void ad(String type, String location, String title, String key, Color color, String url) {
        blob("ad/" + key + ".png", "", "image/png", png(color, 720, 1280));
        ads.add(StubServer.map("type", type, "locationId", location, "title", title, "imgUrl", FILE_BASE + "/ad/" + key + ".png", "url", url));
    }

    public Msg msg(User to, int type, String title, String text, String date, boolean read) {
        Msg m = new Msg();
        m.id = next();
        m.userId = to.id;
        m.type = type;
        m.title = title;
        m.message = text;
        m.sendDate = date;
        m.read = read;
        messages.add(m);
        return m;
    }

    void todo(User u, String title, String applyId) {
        Todo t = new Todo();
        t.id = next();
        t.userId = u.id;
        t.title = title;
        t.applyId = applyId;
        t.createDate = now();
        todos.add(t);
    }

    public Blob blob(String key, String userId, String type, byte[] bytes) {
        Blob b = new Blob();
        b.key = key;
        b.userId = userId;
        b.type = type;
        b.bytes = bytes;
        b.name = key.replaceFirst(".*/", "");
        b.time = now();
        blobs.put(key, b);
        return b;
    }

    /** A plain solid image, for the seeded ads and avatars. */
    static byte[] png(Color color, int w, int h) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User byAccount(String account) {
        for (User u : users.values()) if (u.mobile.equals(account) || u.userName.equals(account) || u.email.equals(account)) return u;
        return null;
    }

    public User byImUserId(String imUserId) {
        for (User u : users.values()) if (u.imUserId.equals(imUserId)) return u;
        return null;
    }

    public String login(User u) {
        String token = secret();
        tokens.put(token, u.id);
        return token;
    }
}
