/*
 * Reads and writes the video_file table. Adding a video inserts a row and writes the new id back
 * onto the object. Listing turns all rows of one owner into VideoFile objects.
 */
package com.albetia.youguang.im.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.albetia.youguang.im.db.SQLiteHelper;
import com.albetia.youguang.im.model.VideoFile;

import java.util.ArrayList;
import java.util.List;

/** Videos recorded by the login user. */
public class VideoFileDao {
    private static VideoFileDao sInstance;

    public static synchronized VideoFileDao getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFileDao();
        }
        return sInstance;
    }

    /** The owner's videos, the newest first. */
    public List<VideoFile> getVideoFiles(String owner) {
        List<VideoFile> list = new ArrayList<>();
        // "Newest" here means most recently inserted: _id grows with each insert, and createTime
        // plays no part in the order.
        try (Cursor c = SQLiteHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT _id, ownerId, filePath, fileLength, fileSize, createTime, desc FROM video_file WHERE ownerId = ? ORDER BY _id DESC",
                new String[]{String.valueOf(owner)})) {
            while (c.moveToNext()) {
                VideoFile v = new VideoFile();
                // These indexes follow the SELECT column list, so the query and the reads must
                // change together.
                v.set_id(c.getInt(0));
                v.setOwnerId(c.getString(1));
                v.setFilePath(c.getString(2));
                v.setFileLength(c.getLong(3));
                v.setFileSize(c.getLong(4));
                v.setCreateTime(c.getString(5));
                v.setDesc(c.getString(6));
                list.add(v);
            }
        }
        return list;
    }

    public void addVideoFile(VideoFile videoFile) {
        ContentValues v = new ContentValues();
        v.put("ownerId", videoFile.getOwnerId());
        v.put("filePath", videoFile.getFilePath());
        v.put("fileLength", videoFile.getFileLength());
        v.put("fileSize", videoFile.getFileSize());
        v.put("createTime", videoFile.getCreateTime());
        v.put("desc", videoFile.getDesc());
        // insert returns -1 on failure, so the object then carries _id -1.
        videoFile.set_id((int) SQLiteHelper.getInstance().getWritableDatabase().insert("video_file", null, v));
    }
}
