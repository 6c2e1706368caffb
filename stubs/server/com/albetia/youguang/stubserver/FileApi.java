/*
 * Stand-in back end (stubs/server): files. Upload tokens for the Qiniu SDK and the two Qiniu hosts the SDK calls
 * with its default configuration (the zone query on uc.qbox.me, the form upload on the up host it names), the
 * stored bytes served back under Data.FILE_BASE, the cloud disk, and the chat/circle multipart uploads.
 */
package com.albetia.youguang.stubserver;

import com.albetia.youguang.stubserver.Data.Blob;
import com.albetia.youguang.stubserver.Data.User;
import com.albetia.youguang.stubserver.StubServer.Fail;
import com.albetia.youguang.stubserver.StubServer.Part;
import com.albetia.youguang.stubserver.StubServer.Raw;
import com.albetia.youguang.stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.albetia.youguang.stubserver.StubServer.map;

class FileApi {

    /** The host the zone answer sends uploads to (plain http, as the SDK's default configuration uses). */
    static final String UP_HOST = "upload.qiniup.com";
    private static final String BUCKET = "app", AK = "stub-access-key";

    static void register(StubServer s) {
        Data d = s.data;
        s.on("public/upload/token", r -> {
            User u = r.user();
            String suffix = r.p("suffix").replaceFirst("^\\.", "");
            String key = "u" + u.id + "/" + d.secret() + (suffix.isEmpty() ? "" : "." + suffix);
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = Base64.getUrlEncoder().encodeToString(StubServer.GSON.toJson(map("scope", BUCKET + ":" + key, "deadline", deadline))
                    .getBytes(StandardCharsets.UTF_8));
            // The middle part of the token is a random value from d.secret(), not the HMAC-SHA1 of
            // the encoded policy that Qiniu puts there. A real Qiniu server would reject this
            // token; this stub only checks that the whole string was issued here.
            String token = AK + ":" + d.secret() + ":" + policy;
            d.uploads.put(token, new String[]{u.id, key});
            return map("uploadToken", token, "expire", String.valueOf(deadline), "accessUrl", Data.FILE_BASE, "key", key);
        });
        // Qiniu: zone query (https://uc.qbox.me/v2/query?ak=..&bucket=..) and form upload (http://UP_HOST/).
        s.on("v2/query", r -> {
            if (!AK.equals(r.p("ak")) || !BUCKET.equals(r.p("bucket"))) return new Raw(612, "application/json", "{\"error\":\"no such bucket\"}".getBytes());
            Map<String, Object> up = new LinkedHashMap<>();
            for (String k : new String[]{"acc", "src", "old_acc", "old_src"}) up.put(k, map("main", List.of(UP_HOST), "backup", List.of()));
            return Raw.json(map("ttl", 86400, "up", up));
        });
        s.on("", r -> {
            String[] grant = d.uploads.get(r.p("token"));
            Part file = r.files.get("file");
            Raw out;
            if (grant == null || file == null || !grant[1].equals(r.p("key"))) {
                out = new Raw(401, "application/json", "{\"error\":\"bad token\"}".getBytes());
            } else {
                // The grant is dropped after one upload, so a token works once, and the policy's
                // deadline is never checked. Qiniu instead accepts a token for repeated uploads
                // until its deadline and refuses it after that.
                d.uploads.remove(r.p("token"));
                d.blob(grant[1], grant[0], file.type, file.bytes);
                // The hash is the hex of Java's Arrays.hashCode over the bytes, not the Qiniu etag
                // that Qiniu returns, so it will not match an etag computed on the client.
                out = Raw.json(map("key", grant[1], "hash", Integer.toHexString(java.util.Arrays.hashCode(file.bytes))));
            }
            out.headers.put("X-Reqid", d.secret());
            return out;
        });
        s.on("file/*", r -> {
            Blob b = d.blobs.get(r.path.substring("file/".length()));
            if (b == null) return new Raw(404, "text/plain", "not found".getBytes());
            // Qiniu image processing the app asks for a lighter preview: ?imageMogr2/format/jpg/quality/<n>
            java.util.regex.Matcher jpg = java.util.regex.Pattern.compile("^imageMogr2/format/jpg/quality/(\\d+)$")
                    .matcher(String.valueOf(r.ex.getRequestURI().getRawQuery()));
            // Only this exact imageMogr2 form is honoured, and only for image blobs. Any other
            // processing query returns the stored bytes unchanged, while Qiniu applies the
            // operations the query names.
            if (jpg.find() && b.type.startsWith("image/")) return new Raw(200, "image/jpeg", jpeg(b.bytes, Integer.parseInt(jpg.group(1))));
            return new Raw(200, b.type, b.bytes);
        });
        s.on("file/upload", r -> {
            User u = r.user();
            String[] urls = r.need("fileUrls").split(","), names = r.p("fileNames").split(","), sizes = r.p("fileSizes").split(",");
            for (int i = 0; i < urls.length; i++) {
                String id = d.next();
                d.disk.put(id, map("id", id, "userId", u.id, "fileNames", i < names.length ? names[i] : urls[i].replaceFirst(".*/", ""),
                        "fileUrls", urls[i], "fileSizes", i < sizes.length ? sizes[i] : "0", "fileType", r.p("fileType"), "uploadTime", Data.now()));
            }
            return null;
        });
        s.on("file/allList", r -> map("data", disk(d, r.user())));
        s.on("file/threeList", r -> {
            Map<String, List<Object>> byDay = new LinkedHashMap<>();
            String since = java.time.LocalDate.now().minusDays(2).toString();
            for (Map<String, Object> f : disk(d, r.user())) {
                String day = ((String) f.get("uploadTime")).substring(0, 10);
                if (day.compareTo(since) >= 0) byDay.computeIfAbsent(day, k -> new ArrayList<>()).add(f);
            }
            List<Object> out = new ArrayList<>();
            byDay.forEach((day, list) -> out.add(map("uploadTime", day, "dataList", list)));
            return map("data", out);
        });
        s.on("file/delete", r -> {
            d.disk.remove(own(d, r).get("id"));
            return null;
        });
        s.on("file/rename", r -> {
            own(d, r).put("fileNames", r.need("newFileName"));
            return null;
        });
        // chat files (Retrofit base .../member/v3/, AppConstants' list path) and the IM/circle upload (AppConfig.UPLOAD_URL)
        s.on("skim/file/upload", r -> {
            User u = r.user();
            Map<String, Object> result = store(d, r, u);
            for (Object o : ((Map<?, ?>) result.get("data")).values()) {
                for (Object f : (List<?>) o) {
                    Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) f);
                    String id = d.next();
                    row.putAll(map("id", id, "userId", u.id, "chat", true, "room_id", r.p("room_id"), "from_user_id", r.p("from_user_id"),
                            "to_user_id", r.p("to_user_id"), "file_type", r.p("file_type"), "uploadTime", Data.now(), "length", r.p("length")));
                    d.disk.put(id, row);
                }
            }
            return result;
        });
        s.on("skim/file/list", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : d.disk.values()) {
                if (f.get("chat") == null || !r.p("type").equals(f.get("file_type"))) continue;
                boolean room = !r.p("room_id").isEmpty() && r.p("room_id").equals(f.get("room_id"));
                boolean pair = r.p("room_id").isEmpty() && (r.p("from_user_id").equals(f.get("from_user_id")) && r.p("to_user_id").equals(f.get("to_user_id"))
                        || r.p("from_user_id").equals(f.get("to_user_id")) && r.p("to_user_id").equals(f.get("from_user_id")));
                if (room || pair) out.add(f);
            }
            return out;
        });
        s.on("skim/file/delete", r -> {
            User u = r.user();
            for (String id : r.need("ids").split(",")) {
                Map<String, Object> f = d.disk.get(id);
                if (f != null && u.id.equals(f.get("userId"))) d.disk.remove(id);
            }
            return null;
        });
        s.on("im/upload", r -> {
            Map<String, Object> result = store(d, r, imUser(d, r));
            result.put("resultCode", 1);
            return Raw.json(result);
        });
    }

    /** IM uploads sign in with the IM account (userId and its IM token as access_token), else with the auth token. */
    private static User imUser(Data d, Req r) throws Fail {
        User u = d.byImUserId(r.p("userId"));
        return u != null && u.imToken.equals(r.p("access_token")) ? u : r.user();
    }

    /** The image re-encoded as a JPEG of this quality (1..100). */
    static byte[] jpeg(byte[] image, int quality) throws java.io.IOException {
        java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(src.getWidth(), src.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(src, 0, 0, null);
        javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("jpg").next();
        javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (javax.imageio.stream.ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new javax.imageio.IIOImage(rgb, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** Keeps every uploaded part and sorts its url into images / audios / videos / files. */
    private static Map<String, Object> store(Data d, Req r, User u) throws Fail {
        if (r.files.isEmpty()) throw new Fail("400", "没有文件");
        Map<String, List<Object>> sorted = new LinkedHashMap<>();
        for (String k : new String[]{"images", "audios", "videos", "files", "others"}) sorted.put(k, new ArrayList<>());
        for (Part p : r.files.values()) {
            String ext = p.fileName.replaceFirst(".*\\.", "").toLowerCase();
            String key = "im/" + d.secret() + "/" + java.net.URLEncoder.encode(p.fileName, StandardCharsets.UTF_8).replace("+", "%20");
            d.blob(key, u.id, p.type, p.bytes);
            String url = Data.FILE_BASE + "/" + key;
            String kind = ext.matches("jpe?g|png|gif|webp|bmp") ? "images" : ext.matches("mp4|3gp|mov|avi") ? "videos"
                    : ext.matches("amr|mp3|aac|m4a|wav") ? "audios" : "files";
            sorted.get(kind).add(map("oUrl", url, "tUrl", url, "originalUrl", url, "thumbnailUrl", url, "originalFileName", p.fileName,
                    "size", p.bytes.length));
        }
        int n = r.files.size();
        return map("failure", 0, "success", n, "total", n, "data", sorted);
    }

    private static List<Map<String, Object>> disk(Data d, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : d.disk.values()) if (u.id.equals(f.get("userId")) && f.get("chat") == null) out.add(0, f);
        return out;
    }

    private static Map<String, Object> own(Data d, Req r) throws Fail {
        Map<String, Object> f = d.disk.get(r.need("id"));
        if (f == null || !r.user().id.equals(f.get("userId"))) throw new Fail("404", "文件不存在");
        return f;
    }
}
