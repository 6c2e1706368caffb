/*
 * Stand-in back end (stubs/server): the office. Ads, company messages and their unread counts, the to-do list and
 * badge, the organisation and its address book, attendance (rules, clocking, daily/weekly/monthly statistics and
 * ranks), field work (tasks and sign-ins), steps, server time, areas and the upgrade check.
 */
package com.albetia.youguang.stubserver;

import com.albetia.youguang.stubserver.Data.Clock;
import com.albetia.youguang.stubserver.Data.Msg;
import com.albetia.youguang.stubserver.Data.Office;
import com.albetia.youguang.stubserver.Data.Todo;
import com.albetia.youguang.stubserver.Data.User;
import com.albetia.youguang.stubserver.StubServer.Fail;
import com.albetia.youguang.stubserver.StubServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.albetia.youguang.stubserver.StubServer.map;

class OfficeApi {

    static void register(StubServer s) {
        Data d = s.data;
        s.on("content/show/index", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ad : d.ads) {
                if (ad.get("type").equals(r.p("type")) && ad.get("locationId").equals(r.p("locationId"))) out.add(ad);
            }
            return out;
        });
        s.on("company/message/head", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (int type = 1; type <= 3; type++) {
                Msg last = null;
                int unread = 0;
                for (Msg m : d.messages) {
                    if (m.type != type || !m.userId.equals(u.id)) continue;
                    if (!m.read) unread++;
                    if (last == null || m.sendDate.compareTo(last.sendDate) > 0) last = m;
                }
                if (last != null) out.add(map("type", type, "count", unread, "sendDate", last.sendDate, "title", last.title, "message", last.message));
            }
            return map("data", out);
        });
        s.on("company/message/list", r -> messages(d, r, 1));
        s.on("company/message/tolist", r -> messages(d, r, 2));
        s.on("skim/group/message/list", r -> messages(d, r, 3));
        s.on("work/wait/list", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (Todo t : d.todos) {
                if (t.userId.equals(u.id) && !t.done) out.add(map("id", t.id, "title", t.title, "applyId", t.applyId, "createDate", t.createDate));
            }
            return map("dataTotal", out.size(), "data", out);
        });
        s.on("work/app/badge", r -> {
            User u = r.user();
            int n = 0;
            for (Todo t : d.todos) if (t.userId.equals(u.id) && !t.done) n++;
            for (Msg m : d.messages) if (m.userId.equals(u.id) && !m.read) n++;
            return map("badge", n);
        });
        s.on("work/getHrSeesionId", r -> map("hrSessionValue", "hr-" + r.user().id + "-" + Integer.toHexString(r.header("auth_token").hashCode())));
        s.on("organ/addressbook", r -> {
            User u = r.user();
            if (u.companyId.isEmpty()) return map("data", List.of());
            return map("data", List.of(map("id", u.companyId, "name", d.companies.get(u.companyId), "offices", offices(d, u.companyId, "0"))));
        });
        s.on("organ/addressbook/retrieve", r -> {
            User u = r.user();
            String q = r.p("retrieveName");
            List<Object> people = people(d, u, q), groups = new ArrayList<>();
            for (Data.Group g : d.groups.values()) {
                if (g.groupName.contains(q)) groups.add(ImApi.brief(g, u));
            }
            return map("addressbook", people, "addressbookTotalNum", people.size(), "groups", groups, "groupsTotalNum", groups.size());
        });
        s.on("organ/user/retrieve", r -> map("data", page(people(d, r.user(), r.p("retrieveName")), r)));
        s.on("organ/user/revoke/organ", r -> {
            User u = r.user();
            if (u.applyType.isEmpty()) throw new Fail("404", "没有待审核的申请");
            u.applyType = "";
            u.applyCompany = "";
            return null;
        });
        s.on("organ/user/organ", r -> AccountApi.organ(d, r.user()));
        s.on("userExperience/experience", r -> {
            User u = r.user();
            if (!u.companyId.isEmpty()) throw new Fail("1010", "您已加入组织");
            u.experience = true;
            return null;
        });
        s.on("agenda/meeting/state", r -> {
            r.user();
            d.meetings.put(r.need("meetId"), r.p("tag"));
            return null;
        });
        s.on("agora/rtcToken", r -> map("rtcToken", "rtc-" + r.need("channelName") + "-" + r.user().id, "success", true));
        s.on("check/sign/rule", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (String[] rule : d.rules.getOrDefault(u.companyId, List.of())) out.add(map("title", rule[0], "content", rule[1]));
            return map("name", u.companyId.isEmpty() ? "" : d.companies.get(u.companyId) + "考勤规则", "data", out);
        });
        s.on("check/sign/record", r -> records(d, r.user()));
        s.on("check/sign/clock", r -> {
            User u = r.user();
            if (u.companyId.isEmpty()) throw new Fail("18", "请先加入企业");
            if (today(d, u).size() >= 2) throw new Fail("17", "今日打卡次数已用完");
            clock(d, u, LocalDateTime.now());
            return records(d, u);
        });
        s.on("static/report/daily", r -> {
            String date = r.p("checkDate").isEmpty() ? LocalDate.now().toString() : r.p("checkDate");
            List<User> staff = staff(d, r);
            List<Clock> day = clocks(d, staff, c -> c.date.equals(date));
            int signed = (int) staff.stream().filter(u -> day.stream().anyMatch(c -> c.userId.equals(u.id))).count();
            List<Object> top = new ArrayList<>();
            day.stream().filter(c -> "1".equals(c.signType)).sorted(Comparator.comparing(c -> c.signTime)).limit(3)
                    .forEach(c -> top.add(person(d, d.users.get(c.userId), c)));
            return map("lateCount", count(day, "迟到"), "earlyCount", count(day, "早退"),
                    "overtimeCount", (int) day.stream().filter(c -> "2".equals(c.signType) && c.signTime.compareTo("20:00") >= 0).count(),
                    "checkCount", staff.size(), "signCount", signed, "noSignCount", staff.size() - signed, "data", top);
        });
        s.on("static/report/daily/rank", r -> {
            String date = r.p("checkDate");
            List<Object> out = new ArrayList<>();
            clocks(d, staff(d, r), c -> c.date.equals(date) && "1".equals(c.signType)).stream()
                    .sorted(Comparator.comparing(c -> c.signTime)).forEach(c -> out.add(person(d, d.users.get(c.userId), c)));
            return out;
        });
        s.on("static/report/*", r -> {   // late | earlySign | overtime | nosign lists of one day
            String kind = r.path.split("/")[2], date = r.p("checkDate");
            List<User> staff = staff(d, r);
            List<Object> out = new ArrayList<>();
            for (User u : staff) {
                List<Clock> mine = clocks(d, List.of(u), c -> c.date.equals(date));
                Clock hit = null;
                for (Clock c : mine) {
                    if (kind.equals("late") && "迟到".equals(c.signStatusStr) || kind.equals("earlySign") && "早退".equals(c.signStatusStr)
                            || kind.equals("overtime") && "2".equals(c.signType) && c.signTime.compareTo("20:00") >= 0) hit = c;
                }
                if (hit != null || kind.equals("nosign") && mine.isEmpty()) out.add(person(d, u, hit));
            }
            return out;
        });
        s.on("static/attendance/week", r -> summary(d, r, LocalDate.parse(r.need("startDay")), LocalDate.parse(r.need("endDay"))));
        s.on("static/attendance/month", r -> summary(d, r, month(r), month(r).plusMonths(1).minusDays(1)));
        s.on("static/attendance/week/rank", r -> rank(d, r, LocalDate.parse(r.need("startDay")), LocalDate.parse(r.need("endDay"))));
        s.on("static/attendance/month/rank", r -> rank(d, r, month(r), month(r).plusMonths(1).minusDays(1)));
        s.on("public/get/time", r -> {
            LocalDateTime now = LocalDateTime.now();
            return map("date", now.toLocalDate().toString(), "time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        });
        s.on("public/area/all", r -> List.of(
                map("id", "110000", "name", "北京市", "areas", List.of(map("id", "110100", "name", "北京市", "areas",
                        List.of(map("id", "110101", "name", "东城区", "areas", List.of()), map("id", "110105", "name", "朝阳区", "areas", List.of()))))),
                map("id", "310000", "name", "上海市", "areas", List.of(map("id", "310100", "name", "上海市", "areas",
                        List.of(map("id", "310104", "name", "徐汇区", "areas", List.of())))))));
        s.on("appinfo/upgrade/get", r -> d.release);
        s.on("outsign/task/save", r -> {
            User u = r.user();
            if (r.p("reason").isEmpty() || r.p("beginTime").compareTo(r.p("endTime")) > 0) throw new Fail("19", "请填写事由和正确的起止时间");
            Map<String, Object> t = r.p("id").isEmpty() ? newTask(d, u, "1") : task(d, r, u);
            for (String k : new String[]{"reason", "type", "beginTime", "endTime", "destination", "destName", "remarks"}) t.put(k, r.p(k));
            for (String k : new String[]{"lon", "lat"}) t.put(k, r.p(k).isEmpty() ? 0 : Double.parseDouble(r.p(k)));
            t.put("typeStr", switch (r.p("type")) { case "1" -> "参加活动"; case "2" -> "拜访客户"; default -> "技术指导"; });   // the form's type list
            return t.get("id");   // b: the task's id (read as a string)
        });
        s.on("outsign/task/list", r -> {
            User u = r.user();
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> t : d.tasks.values()) {
                if (!u.id.equals(t.get("userId")) || !t.containsKey("signList")) continue;
                // the picker's filter: 1 审批中 (auditStatus "0"), 2 已同意 (auditStatus "1")
                String st = r.p("state");
                Object audit = t.get("auditStatus");
                if (st.isEmpty() || st.equals("0") || st.equals("1") && "0".equals(audit) || st.equals("2") && "1".equals(audit)) mine.add(t);
            }
            int size = Math.max(1, r.num("pageSize", 10));
            return map("data", page(mine, r), "pageTotal", (mine.size() + size - 1) / size);
        });
        s.on("outsign/task/info", r -> task(d, r, r.user()));
        s.on("outsign/delete/task", r -> {
            Map<String, Object> t = task(d, r, r.user());
            if (!"0".equals(t.get("signType"))) throw new Fail("21", "此任务已签到，不可删除");
            d.tasks.remove(t.get("id"));
            return null;
        });
        s.on("outsign/sign", r -> {
            User u = r.user();
            if (r.p("address").isEmpty() || r.p("lat").isEmpty()) throw new Fail("20", "未获取到位置");
            String id = d.next();
            Map<String, Object> sign = map("id", id, "address", r.p("address"), "detailAddress", r.p("detailAddress"), "lat", r.p("lat"),
                    "lon", r.p("lon"), "pictureUrl", r.p("pictureUrl"), "remarks", r.p("remarks"), "signtime", Data.now(), "userId", u.id);
            Map<String, Object> t = d.tasks.get(r.p("id"));
            if (t != null && u.id.equals(t.get("userId")) && t.containsKey("signList")) addSign(t, sign);
            else d.tasks.put("sign" + id, sign);
            return id;
        });
        s.on("outsign/task/relatetask", r -> {
            User u = r.user();
            Map<String, Object> t = task(d, r.need("taskId"), u);
            for (String id : r.need("recordIds").split(",")) {
                Map<String, Object> sign = d.tasks.remove("sign" + id);
                if (sign != null && u.id.equals(sign.get("userId"))) addSign(t, sign);
            }
            return null;
        });
        s.on("health/step/push", r -> {
            User u = r.user();
            u.steps = Math.max(u.steps, r.num("steps", 0));
            return null;
        });
        s.on("health/step/myself", r -> {
            User u = r.user();
            List<User> rank = stepRank(d);
            return map("id", u.id, "zan", u.likedBy.size(), "steps", u.steps, "rank", rank.indexOf(u) + 1, "userName", u.name, "image", u.profileImg);
        });
        s.on("health/step/zan/list", r -> {   // who liked the step record (stepId = its user's id)
            r.user();
            User owner = d.users.get(r.need("stepId"));
            if (owner == null) throw new Fail("404", "记录不存在");
            List<Object> out = new ArrayList<>();
            for (String id : owner.likedBy) out.add(map("userName", d.users.get(id).name, "image", d.users.get(id).profileImg));
            return map("data", out);
        });
        s.on("health/step/rank", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (User u : stepRank(d)) out.add(map("id", u.id, "rank", ++i, "steps", u.steps, "userName", u.name, "image", u.profileImg, "background", u.background));
            return map("data", page(out, r));
        });
    }

    /** A page of one kind of message for the user, newest first; reading a page marks it read. */
    private static Object messages(Data d, Req r, int type) throws Fail {
        User u = r.user();
        List<Msg> mine = new ArrayList<>();
        for (Msg m : d.messages) if (m.type == type && m.userId.equals(u.id)) mine.add(m);
        mine.sort(Comparator.comparing((Msg m) -> m.sendDate).reversed());
        List<Object> rows = new ArrayList<>();
        for (Object o : page(new ArrayList<Object>(mine), r)) {
            Msg m = (Msg) o;
            m.read = true;
            rows.add(map("id", m.id, "title", m.title, "message", m.message, "sendDate", m.sendDate, "messageType", m.messageType,
                    "finalStatus", "0", "imageUrl", m.imageUrl, "outUrl", m.outUrl, "sendId", m.sendId, "auditStatus", m.auditStatus,
                    "inGroupFlag", m.groupId.isEmpty() ? "0" : "1", "extend", extend(m)));
        }
        return map("data", rows, "total", mine.size());
    }

    /** A message's extend list: its applyId, then its further pairs. */
    private static List<Object> extend(Msg m) {
        List<Object> out = new ArrayList<>();
        if (!m.applyId.isEmpty()) out.add(map("key", "applyId", "value", m.applyId));
        for (Map.Entry<String, String> e : m.extend.entrySet()) out.add(map("key", e.getKey(), "value", e.getValue()));
        return out;
    }

    static List<Object> page(List<Object> all, Req r) {
        int no = Math.max(1, r.num("pageNo", 1)), size = Math.max(1, r.num("pageSize", Math.max(1, all.size())));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static List<Object> offices(Data d, String companyId, String parent) {
        List<Object> out = new ArrayList<>();
        for (Office o : d.offices.values()) {
            if (!o.companyId.equals(companyId) || !o.parentId.equals(parent)) continue;
            List<Object> staff = new ArrayList<>();
            for (User u : d.users.values()) if (o.id.equals(u.officeId)) staff.add(member(d, u));
            // top offices hang under the company
            out.add(map("id", o.id, "parentId", o.parentId.equals("0") ? companyId : o.parentId, "name", o.name, "personNO", staff.size(), "staff", staff,
                    "subOffice", offices(d, companyId, o.id)));
        }
        return out;
    }

    /** MaillistPersonsEntity / AddressbookBean. */
    static Map<String, Object> member(Data d, User u) {
        return map("userId", u.id, "imUserId", u.imUserId, "imUserName", u.imUserId, "name", u.name, "userName", u.name,
                "profileImg", u.profileImg, "mobile", u.mobile, "phone", u.phone, "shortMobile", u.shortMobile, "shortPhone", u.shortPhone,
                "companyMobile", u.companyMobile.isEmpty() ? u.mobile : u.companyMobile, "companyId", u.companyId, "officeId", u.officeId, "userPosition", u.position,
                "address", u.address, "clearSex", u.sex);
    }

    private static List<Object> people(Data d, User me, String q) {
        List<Object> out = new ArrayList<>();
        for (User u : d.users.values()) {
            if (!me.companyId.isEmpty() && me.companyId.equals(u.companyId) && (u.name.contains(q) || u.mobile.contains(q))) out.add(member(d, u));
        }
        return out;
    }

    private static List<User> staff(Data d, Req r) throws Fail {
        User me = r.user();
        String company = r.p("companyId").isEmpty() ? me.companyId : r.p("companyId");
        List<User> out = new ArrayList<>();
        for (User u : d.users.values()) if (!company.isEmpty() && company.equals(u.companyId)) out.add(u);
        return out;
    }

    private static List<Clock> clocks(Data d, List<User> who, Predicate<Clock> when) {
        List<Clock> out = new ArrayList<>();
        for (Clock c : d.clocks) if (when.test(c) && who.stream().anyMatch(u -> u.id.equals(c.userId))) out.add(c);
        return out;
    }

    /** Records the user's clock at this time: the day's first clocks in (late after 09:00), the next out (early before 18:00). */
    static void clock(Data d, User u, LocalDateTime at) {
        List<Clock> day = clocks(d, List.of(u), c -> c.date.equals(at.toLocalDate().toString()));
        Clock c = new Clock();
        c.userId = u.id;
        c.date = at.toLocalDate().toString();
        c.signTime = at.format(DateTimeFormatter.ofPattern("HH:mm"));
        c.signType = day.isEmpty() ? "1" : "2";
        boolean onTime = day.isEmpty() ? c.signTime.compareTo("09:00") <= 0 : c.signTime.compareTo("18:00") >= 0;
        c.signStatusStr = onTime ? "正常" : day.isEmpty() ? "迟到" : "早退";
        d.clocks.add(c);
    }

    private static List<Clock> today(Data d, User u) {
        return clocks(d, List.of(u), c -> c.date.equals(LocalDate.now().toString()));
    }

    private static int count(List<Clock> cs, String status) {
        return (int) cs.stream().filter(c -> status.equals(c.signStatusStr)).count();
    }

    private static Object records(Data d, User u) {
        List<Object> out = new ArrayList<>();
        List<Clock> today = today(d, u);
        for (Clock c : today) out.add(map("signType", c.signType, "signTime", c.signTime, "signStatusStr", c.signStatusStr));
        return map("leftTimes", String.valueOf(2 - today.size()), "data", out);
    }

    /** RankingListBean. */
    private static Map<String, Object> person(Data d, User u, Clock c) {
        return map("useId", u.id, "userName", u.name, "userImag", u.profileImg, "image", u.profileImg,
                "officeName", u.officeId.isEmpty() ? "" : d.offices.get(u.officeId).name, "signTime", c == null ? "" : c.signTime,
                "type", c == null ? "" : c.signStatusStr);
    }

    private static LocalDate month(Req r) throws Fail {
        return LocalDate.parse(r.need("month") + "-01");
    }

    private static Object summary(Data d, Req r, LocalDate from, LocalDate to) throws Fail {
        List<User> staff = staff(d, r);
        List<Clock> in = clocks(d, staff, c -> c.date.compareTo(from.toString()) >= 0 && c.date.compareTo(to.toString()) <= 0);
        List<Clock> on = new ArrayList<>();
        for (Clock c : in) if ("1".equals(c.signType)) on.add(c);
        int outside = 0;
        for (Map<String, Object> t : d.tasks.values()) {
            String when = String.valueOf(t.get(t.containsKey("signtime") ? "signtime" : "beginTime")).split(" ")[0];
            if (staff.stream().anyMatch(u -> u.id.equals(t.get("userId"))) && when.compareTo(from.toString()) >= 0 && when.compareTo(to.toString()) <= 0) outside++;
        }
        List<Object> hard = new ArrayList<>();
        for (Object o : (List<?>) rank(d, r, from, to, "hardWorking")) if (hard.size() < 3) hard.add(o);
        String company = staff.isEmpty() ? "" : staff.get(0).companyId;
        return map("attendanceNum", on.size(), "normalAttNum", count(on, "正常"), "outsideAttNum", outside, "leaveAttNum", 0,
                "lateAttNum", count(in, "迟到"), "earlyAttNum", count(in, "早退"), "companyId", company,
                "companyName", d.companies.getOrDefault(company, ""), "hardworkingPerson", hard);
    }

    private static Object rank(Data d, Req r, LocalDate from, LocalDate to) throws Fail {
        return rank(d, r, from, to, r.p("rankType"));
    }

    /** hardWorking: people by hours worked in the period; late / early: the days with such clocks, and who. */
    private static Object rank(Data d, Req r, LocalDate from, LocalDate to, String type) throws Fail {
        List<User> staff = staff(d, r);
        List<Object> out = new ArrayList<>();
        if (type.equals("hardWorking")) {
            List<Object[]> hours = new ArrayList<>();
            for (User u : staff) {
                double h = 0;
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                    String on = null, off = null, date = day.toString();
                    for (Clock c : clocks(d, List.of(u), c -> c.date.equals(date))) {
                        if ("1".equals(c.signType)) on = c.signTime; else off = c.signTime;
                    }
                    if (on != null && off != null) h += minutes(off) / 60.0 - minutes(on) / 60.0;
                }
                hours.add(new Object[]{u, h});
            }
            hours.sort((a, b) -> Double.compare((double) b[1], (double) a[1]));
            for (Object[] e : hours) {
                Map<String, Object> p = person(d, (User) e[0], null);
                p.put("workingHours", Math.round((double) e[1] * 10) / 10.0);
                out.add(p);
            }
            return out;
        }
        String status = type.equals("late") ? "迟到" : type.equals("early") ? "早退" : null;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            List<Object> who = new ArrayList<>();
            String date = day.toString();
            for (Clock c : clocks(d, staff, c -> c.date.equals(date) && status != null && status.equals(c.signStatusStr))) {
                who.add(person(d, d.users.get(c.userId), c));
            }
            if (type.equals("outside")) who.addAll(outside(d, staff, date));
            if (!who.isEmpty()) out.add(map("date", date, "num", who.size(), "title", date, "globalLabel", true, "person", who));   // globalLabel: the row is a group header
        }
        return out;
    }

    /** Who signed in for field work on the day, with the last place they signed at. */
    @SuppressWarnings("unchecked")
    private static List<Object> outside(Data d, List<User> staff, String date) {
        List<Map<String, Object>> signs = new ArrayList<>();
        for (Map<String, Object> t : d.tasks.values()) {
            if (t.containsKey("signList")) signs.addAll((List<Map<String, Object>>) t.get("signList"));
            else signs.add(t);
        }
        List<Object> out = new ArrayList<>();
        for (User u : staff) {
            String where = null;
            for (Map<String, Object> sign : signs) {
                if (u.id.equals(sign.get("userId")) && String.valueOf(sign.get("signtime")).startsWith(date)) where = (String) sign.get("address");
            }
            if (where == null) continue;
            Map<String, Object> p = person(d, u, null);
            p.put("outsideDay", date);
            p.put("outsideDetail", where);
            out.add(p);
        }
        return out;
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    /** A new field task of the user, not signed yet (signType "0"); auditStatus "0" waiting, "1" agreed. */
    static Map<String, Object> newTask(Data d, User u, String auditStatus) {
        Map<String, Object> t = map("id", d.next(), "userName", u.name, "userId", u.id, "auditStatus", auditStatus, "signType", "0",
                "signList", new ArrayList<Object>());
        d.tasks.put((String) t.get("id"), t);
        return t;
    }

    @SuppressWarnings("unchecked")
    static void addSign(Map<String, Object> task, Map<String, Object> sign) {
        ((List<Object>) task.get("signList")).add(sign);
        task.put("signType", "1");
    }

    private static Map<String, Object> task(Data d, Req r, User u) throws Fail {
        return task(d, r.need("id"), u);
    }

    private static Map<String, Object> task(Data d, String id, User u) throws Fail {
        Map<String, Object> t = d.tasks.get(id);
        if (t == null || !u.id.equals(t.get("userId")) || !t.containsKey("signList")) throw new Fail("404", "任务不存在");
        return t;
    }

    private static List<User> stepRank(Data d) {
        List<User> all = new ArrayList<>(d.users.values());
        all.sort((a, b) -> b.steps - a.steps);
        return all;
    }
}
