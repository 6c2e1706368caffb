package com.albetia.youguang.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.model.message.ChatMessage;
import com.albetia.youguang.im.model.message.ReplyMessage;
import com.albetia.youguang.model.ChooseUserBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers shared by screens: url text, lists, temp file paths, reply messages.
 */
public class AppCommonUtil {

    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    public static String urlDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Adds a timestamp parameter so a web page is not served from the cache; it goes before the
     * "#" of a page route.
     */
    public static String appendTimeline(String url) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String base = hash >= 0 ? url.substring(0, hash) : url;
        String fragment = hash >= 0 ? url.substring(hash) : "";
        return base + (base.contains("?") ? "&" : "?") + "timeline=" + System.currentTimeMillis() + fragment;
    }

    public static String getCacheDirPath() {
        File dir = BaseApplication.getAppContext().getExternalCacheDir();
        if (dir == null) {
            dir = BaseApplication.getAppContext().getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new file path for a photo taken or cropped now.
     */
    public static String createTempImagePath() {
        File dir = new File(getCacheDirPath(), "images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The content Uri under which the app's FileProvider (com.albetia.youguang.fileprovider in the
     * manifest) hands this file to another app, such as the camera or the installer.
     */
    public static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * A new file path in the public pictures folder for an image saved to the gallery.
     */
    public static String createPicturePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "youguang");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static String joinUserIds(List<ChooseUserBean> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (ChooseUserBean user : users) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(user.getImUserId());
            }
        }
        return sb.toString();
    }

    /**
     * The content of a reply message: the reply text and the message it answers.
     */
    public static String buildReplyJson(String reply, ChatMessage oldMessage) {
        JSONObject json = new JSONObject();
        json.put("reply", reply);
        json.put("oldMessage", oldMessage);
        return json.toJSONString();
    }

    public static ReplyMessage parseReplyMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return JSON.parseObject(content, ReplyMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of a system tip of a chat.
     */
    public static String formatTipContent(String content, String loginUserId, String objectId) {
        return content == null ? "" : content;
    }
}
