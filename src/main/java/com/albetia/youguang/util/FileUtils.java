/*
 * Derives names, extensions and MIME types from paths and URLs after dropping any query. It turns
 * picked content uris into file paths by copying them into the cache, and it moves files. It opens
 * local files through a chooser, plays videos in the system player and sends every other remote
 * url to ImageGalleryActivity. It also joins one field of each ChatFileBean into comma-separated
 * text.
 */
package com.albetia.youguang.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.activity.ImageGalleryActivity;
import com.albetia.youguang.im.model.ChatFileBean;
import com.albetia.youguang.model.ImMessageBean;
import com.albetia.youguang.model.ImageDetailEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * File names, sizes and paths, and opening local or remote files.
 */
public class FileUtils {

    /**
     * Cutting at the first "?" keeps a query's slashes and dots out of name and extension lookups;
     * null becomes "", so callers need no null check.
     */
    private static String stripQuery(String path) {
        if (path == null) {
            return "";
        }
        int q = path.indexOf('?');
        return q >= 0 ? path.substring(0, q) : path;
    }

    /**
     * The name of the file at the end of a path or url.
     */
    public static String getFileName(String path) {
        // Example: "files/a/report.PDF?x=1" gives "report.PDF", and a path with no "/" is returned
        // whole.
        String p = stripQuery(path);
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    public static String getBaseName(String path) {
        return getFileName(path);
    }

    /**
     * The extension in lower case, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        // Only the text after the last dot counts, so "a.tar.gz" gives "gz" and a name ending in
        // "." gives "".
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static String getFileSuffix(String path) {
        return getExtension(path);
    }

    /**
     * An empty path, a folder and a missing file all give 0; the result is a boxed Long but never
     * null.
     */
    public static Long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /**
     * A file path for a picked uri: the path itself for file uris, else a copy in the cache.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Uris with no scheme are treated as plain file paths.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // This fallback name is used when the provider gives no display name; the time keeps it
        // from repeating between picks.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                // Only the last segment of the display name is kept, and "." and ".." are refused,
                // so the copy is written directly inside the picked folder.
                String display = new File(cursor.getString(0)).getName();
                if (!display.isEmpty() && !".".equals(display) && !"..".equals(display)) {
                    name = display;
                }
            }
        } catch (Exception e) {
            // A failed name lookup only keeps the fallback name; the copy still runs.
            LogUtils.Logger.debug("FileUtils", "no name for ", uri);
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // A file of the same name from an earlier pick is overwritten.
        File dest = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dest)) {
            // A null stream from the provider gives null.
            if (in == null) {
                return null;
            }
            copy(in, out);
        } catch (IOException e) {
            // Any read or write failure gives null.
            return null;
        }
        return dest.getAbsolutePath();
    }

    public static boolean moveFile(File from, File to) {
        if (from == null || !from.exists()) {
            return false;
        }
        // The target folder is created first because neither renameTo nor FileOutputStream creates
        // parent folders.
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // renameTo fails across storage volumes, so the fallback copies the bytes and then deletes
        // the source; the result is whether that delete succeeded.
        if (from.renameTo(to)) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            return false;
        }
        return from.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static String mimeType(String extension) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime == null ? "*/*" : mime;
    }

    /**
     * Opens a local file with an app that shows its type.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type found from the extension decides which apps the chooser lists.
        intent.setDataAndType(Uri.fromFile(file), mimeType(getExtension(file.getName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // When no app handles the type, startActivity throws and a toast tells the user
            // instead; NEW_TASK lets a context that is not an activity start it.
            context.startActivity(Intent.createChooser(intent, "打开方式").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ToastUtils.showShortToast(context, "没有可以打开此文件的应用");
        }
    }

    /**
     * Bundles the urls into an ImageDetailEntity marked remote and hands it, with the optional
     * collectBean, to ImageGalleryActivity.
     */
    private static void openRemote(Context context, List<String> urls, ImMessageBean collectBean) {
        ImageDetailEntity entity = new ImageDetailEntity();
        // The list is copied, so later changes by the caller do not reach the entity.
        entity.setData(new ArrayList<>(urls));
        entity.setRemote(true);
        ImageGalleryActivity.launch(context, entity, collectBean);
    }

    /**
     * Shows a remote image (or downloads and opens a remote file) on ImageGalleryActivity.
     */
    public static void openRemoteImage(Context context, String url) {
        openRemote(context, Collections.singletonList(url), null);
    }

    public static void openRemoteImage(Context context, String url, ImMessageBean collectBean) {
        openRemote(context, Collections.singletonList(url), collectBean);
    }

    public static void openFileByType(Context context, String url, String extension) {
        openRemote(context, Collections.singletonList(url), null);
    }

    public static void openFileByTypeWithTransition(Activity activity, View view, String url, String extension) {
        openFileByType(activity, url, extension);
    }

    /**
     * Opens the attachments of a page, one after the other in the gallery.
     */
    public static void downloadFiles(Context context, List<String> urls) {
        // A null or empty list opens nothing.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        openRemote(context, urls, null);
    }

    /**
     * Plays a video url with the system player.
     */
    public static void openVideo(String url) {
        // It starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShortToast(context, "没有可以播放视频的应用");
        }
    }

    /**
     * Previews a remote file: a video plays, anything else opens in the gallery.
     */
    public static void previewFile(String url) {
        String extension = getExtension(url);
        String mime = mimeType(extension);
        if (mime.startsWith("video/")) {
            openVideo(url);
        } else {
            openRemote(BaseApplication.getAppContext(), Collections.singletonList(url), null);
        }
    }

    /**
     * Picks one value from a chat file, so a single join serves all five field lists.
     */
    private interface Field {
        String of(ChatFileBean file);
    }

    private static String join(List<ChatFileBean> files, Field field) {
        StringBuilder sb = new StringBuilder();
        if (files != null) {
            for (ChatFileBean file : files) {
                // Commas go only between values, and a null value leaves an empty slot: "a", null
                // and "c" give "a,,c", so positions line up across the lists.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                String value = field.of(file);
                sb.append(value == null ? "" : value);
            }
        }
        return sb.toString();
    }

    /** The ids of the chat files, comma separated. */
    public static String getIds(List<ChatFileBean> files) {
        return join(files, ChatFileBean::getId);
    }

    public static String getOriginalUrls(List<ChatFileBean> files) {
        return join(files, ChatFileBean::getOriginalUrl);
    }

    public static String getOriginalFileNames(List<ChatFileBean> files) {
        return join(files, ChatFileBean::getOriginalFileName);
    }

    public static String getFileLengths(List<ChatFileBean> files) {
        return join(files, ChatFileBean::getLength);
    }

    /**
     * The collect type of each chat file: "2" a picture or video (jpg, jpeg, png, mp4), "3" any other file.
     */
    public static String getFileTypeCodes(List<ChatFileBean> files) {
        return join(files, file -> {
            // The extension comes from the original url and is already lower case, so "PHOTO.JPG"
            // counts as "2"; a url with no extension counts as "3".
            String extension = getExtension(file.getOriginalUrl());
            return "jpg".equals(extension) || "png".equals(extension) || "jpeg".equals(extension)
                    || "mp4".equals(extension) ? "2" : "3";
        });
    }
}
