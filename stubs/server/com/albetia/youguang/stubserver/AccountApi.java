/*
 * Stand-in back end (stubs/server): accounts. SMS codes, password and SMS login with tokens, registration, password
 * find/reset, mobile binding, logout, user info, collections, and the IM login that creates the user's XMPP account.
 */
package com.albetia.youguang.stubserver;

import com.albetia.youguang.stubserver.Data.User;
import com.albetia.youguang.stubserver.StubServer.Fail;
import com.albetia.youguang.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.albetia.youguang.stubserver.StubServer.map;

class AccountApi {

    static void register(StubServer s) {
        Data d = s.data;
        s.on("sms/getcode", r -> {
            String mobile = mobile(r);
            String type = r.p("type");
            boolean known = d.byMobile(mobile) != null;
            if (("1".equals(type) || "2".equals(type) || "3".equals(type)) && known) throw new Fail("1009", "该手机号已注册");
            if (("4".equals(type) || "7".equals(type)) && !known) throw new Fail("13", "该手机号未注册");
            String code = d.code();
            d.smsCodes.put(mobile, code);
            d.lastSmsCode = code;
            return code;
        });
        s.on("user/check/shortmsg", r -> {
            User u = d.byMobile(mobile(r));
            checkCode(d, r);
            if (u == null) throw new Fail("13", "该手机号未注册");
            return login(d, u);
        });
        s.on("user/login/password", r -> {
            User u = d.byAccount(r.need("account"));
            if (u == null || !u.password.equals(r.p("password"))) throw new Fail("11", "用户名或密码错误");
            if (u.smsCheck) throw new Fail("60", "请进行短信验证");
            return login(d, u);
        });
        s.on("user/registry", r -> {
            String mobile = mobile(r);
            if (!"true".equals(r.p("chkagreement"))) throw new Fail("14", "请同意用户协议");
            if (d.byMobile(mobile) != null) throw new Fail("1009", "该手机号已注册");
            password(r.need("password"));
            checkCode(d, r);
            User u = d.user(mobile, mobile, mobile);
            u.password = r.p("password");
            return login(d, u);
        });
        s.on("user/find/password", r -> {
            User u = d.byMobile(mobile(r));
            checkCode(d, r);
            if (u == null) throw new Fail("13", "该手机号未注册");
            u.password = password(r.need("password"));
            d.tokens.values().removeIf(u.id::equals);
            return null;
        });
        s.on("user/update/password", r -> {
            User u = r.user();
            if (!u.password.equals(r.p("password"))) throw new Fail("11", "原密码错误");
            u.password = password(r.need("newpassword"));
            return null;
        });
        s.on("user/bind/mobile", r -> {
            User u = r.user();
            String mobile = mobile(r);
            User other = d.byMobile(mobile);
            if (other != null && other != u) throw new Fail("1009", "该手机号已绑定其他账号");
            checkCode(d, r);
            u.mobile = mobile;
            return null;
        });
        s.on("user/logout", r -> {
            User u = r.user();
            d.tokens.values().removeIf(u.id::equals);
            return null;
        });
        s.on("user/feedback", r -> {
            User u = r.user();
            d.feedback.add(Map.of("userId", u.id, "content", r.need("content"), "time", Data.now()));
            return null;
        });
        s.on("user/reservation", r -> {
            if (!r.need("contactPhone").matches("1\\d{10}")) throw new Fail("12", "手机号格式不正确");
            d.reservations.add(Map.of("companyName", r.need("companyName"), "contactPerson", r.p("contactPerson"),
                    "contactPhone", r.p("contactPhone"), "content", r.p("contactRemark"), "time", Data.now()));
            return null;
        });
        s.on("user/infos", r -> info(d, r.user()));
        s.on("user/info/byId", r -> {
            r.user();
            return info(d, found(d.users.get(r.need("userId"))));
        });
        s.on("user/info/byImUserId", r -> {
            r.user();
            return info(d, found(d.byImUserId(r.need("imUserId"))));
        });
        s.on("user/edit", r -> {
            User u = r.user();
            if (!u.id.equals(r.p("id"))) throw new Fail("403", "只能修改自己的资料");
            for (String k : new String[]{"userPosition", "email", "companyMobile", "shortMobile", "phone", "shortPhone",
                    "userName", "name", "sign", "sex", "profileImg", "background"}) {
                if (!r.params.containsKey(k)) continue;
                String v = r.p(k);
                switch (k) {
                    case "userName": u.userName = v; break;
                    case "name": u.name = v; break;
                    case "sign": u.sign = v; break;
                    case "sex": u.sex = v; break;
                    case "profileImg": u.profileImg = v; break;
                    case "background": u.background = v; break;
                    case "userPosition": u.position = v; break;
                    case "email": u.email = v; break;
                    case "shortMobile": u.shortMobile = v; break;
                    case "shortPhone": u.shortPhone = v; break;
                    case "companyMobile": u.companyMobile = v; break;
                    default: u.phone = v;
                }
            }
            return null;
        });
        s.on("user/identify", r -> {
            User u = r.user();
            List<Object> companies = new ArrayList<>();
            if (!u.companyId.isEmpty()) companies.add(map("id", u.companyId, "name", d.companies.get(u.companyId)));
            for (String id : u.managedCompanies) companies.add(map("id", id, "name", d.companies.get(id)));
            boolean head = "11".equals(u.officeId);
            return map("level", head ? 1 : 2, "num", companies.size(), "companyInfo", companies);
        });
        s.on("user/collect/check", r -> {
            User u = r.user();
            String articleId = r.need("articleId");
            for (Map.Entry<String, Map<String, String>> e : d.collects.entrySet()) {
                if (u.id.equals(e.getValue().get("userId")) && articleId.equals(e.getValue().get("articleId"))) {
                    return map("collectId", e.getKey());
                }
            }
            return map("collectId", "");
        });
        s.on("user/collect/save", r -> {
            User u = r.user();
            if ("2".equals(r.p("handleType"))) {
                Map<String, String> c = d.collects.get(r.need("collectId"));
                if (c == null || !u.id.equals(c.get("userId"))) throw new Fail("404", "收藏不存在");
                d.uncollected.put(r.p("collectId"), d.collects.remove(r.p("collectId")));
                return map("collectId", "");
            }
            // collecting again what was just removed brings it back under its id (the detail screens toggle one id)
            Map<String, String> back = d.uncollected.get(r.p("collectId"));
            if (back != null && u.id.equals(back.get("userId"))) {
                d.collects.put(r.p("collectId"), d.uncollected.remove(r.p("collectId")));
                return map("collectId", r.p("collectId"));
            }
            String id = d.next();
            Map<String, String> c = new java.util.LinkedHashMap<>(r.params);
            c.put("userId", u.id);
            c.put("collectTime", Data.now());
            d.collects.put(id, c);
            return map("collectId", id);
        });
        // the url of a web-login QR code (util/ScanResultHandler, ConfirmWebLoginActivity): 0 scanned, 1 confirmed, 2 cancelled
        s.on("qrcode/login", r -> {
            User u = r.user();
            if (!r.p("confirmFlag").matches("[012]")) throw new Fail("400", "二维码状态错误");
            d.qrLogins.put(r.need("uuid"), map("userId", u.id, "type", r.p("type"), "source", r.p("source"), "confirmFlag", r.p("confirmFlag")));
            return null;
        });
        // AppConfig.USER_LOGIN / USER_LOGOUT of the IM part: the XMPP account is made (or its password set) here.
        s.on("im/user/login", r -> {
            User u = r.user();
            Xmpp.account(u.imUserId, u.imToken);
            return map("imUserId", u.imUserId, "nickname", u.name, "imToken", u.imToken);
        });
        s.on("im/user/logout", r -> {
            r.user();
            return null;
        });
    }

    private static String mobile(Req r) throws Fail {
        String m = r.need("mobile");
        if (!m.matches("1\\d{10}")) throw new Fail("12", "手机号格式不正确");
        return m;
    }

    private static String password(String p) throws Fail {
        if (p.length() < 6 || p.length() > 20) throw new Fail("15", "密码须为6-20位");
        return p;
    }

    /** The code must be the last one sent to this mobile; it is used up by a right answer. */
    private static void checkCode(Data d, Req r) throws Fail {
        String mobile = r.p("mobile"), code = r.need("code");
        if (!code.equals(d.smsCodes.get(mobile))) throw new Fail("16", "验证码错误");
        d.smsCodes.remove(mobile);
    }

    private static User found(User u) throws Fail {
        if (u == null) throw new Fail("404", "用户不存在");
        return u;
    }

    /** The body of a login: the token, the user's info and the organisation state the app keeps. */
    static Map<String, Object> login(Data d, User u) {
        boolean member = !u.companyId.isEmpty();
        Map<String, Object> body = map("token", d.login(u), "userId", u.id, "username", u.userName, "imUserName", u.imUserId, "imUserId", u.imUserId,
                "imPassword", u.imToken, "imPassword", u.imToken,
                "organName", member ? d.companies.get(u.companyId) : "");
        body.putAll(organ(d, u));
        body.put("infoBean", info(d, u));
        return body;
    }

    /** The organisation state: 4 member, 6 trying the experience organisation, else the pending application (auditStatus 0). */
    static Map<String, Object> organ(Data d, User u) {
        boolean member = !u.companyId.isEmpty();
        return map("applyOrgType", member ? "4" : u.experience ? "6" : u.applyType,
                "auditStatus", !member && !u.experience && !u.applyType.isEmpty() ? "0" : "",
                "companyName", member ? d.companies.get(u.companyId) : u.experience ? Data.EXPERIENCE_COMPANY : u.applyCompany,
                "multiOfficeFlag", "0", "companyname", member ? d.companies.get(u.companyId) : "");
    }

    /** UserInfoBean. */
    static Map<String, Object> info(Data d, User u) {
        boolean member = !u.companyId.isEmpty();
        String organ = member ? d.companies.get(u.companyId) : "", office = member ? d.offices.get(u.officeId).name : "";
        List<Object> list = new ArrayList<>();
        if (member) {
            list.add(map("id", u.id, "companyId", u.companyId, "name", u.name, "organName", organ, "officeName", office,
                    "userPosition", u.position, "companyMobile", u.companyMobile.isEmpty() ? u.mobile : u.companyMobile, "phone", u.phone, "shortMobile", u.shortMobile,
                    "shortPhone", u.shortPhone, "email", u.email));
        }
        return map("id", Long.parseLong(u.id), "userName", u.userName, "profileImg", u.profileImg, "mobile", u.mobile,
                "email", u.email, "name", u.name, "sex", u.sex, "regionId", "", "address", u.address, "organName", organ,
                "officeName", office, "userNameFlag", "1", "no", u.id, "phone", u.phone, "shortMobile", u.shortMobile,
                "shortPhone", u.shortPhone, "imUserName", u.imUserId, "imPassword", u.imToken, "userPosition", u.position,
                "companyMobile", u.companyMobile.isEmpty() ? u.mobile : u.companyMobile, "imUserId", u.imUserId, "sign", u.sign, "background", u.background, "list", list);
    }
}
