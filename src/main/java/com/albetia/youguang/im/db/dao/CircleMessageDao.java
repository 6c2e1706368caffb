/*
 * A lazily created singleton that deletes circle_message rows by msgId. A null id becomes the text
 * "null", and an unknown id deletes nothing.
 */
package com.albetia.youguang.im.db.dao;

import com.albetia.youguang.im.db.SQLiteHelper;

/** Business-circle messages kept on the device. */
public class CircleMessageDao {
    private static CircleMessageDao sInstance;

    public static synchronized CircleMessageDao getInstance() {
        if (sInstance == null) {
            sInstance = new CircleMessageDao();
        }
        return sInstance;
    }

    public void deleteMessage(String msgId) {
        SQLiteHelper.getInstance().getWritableDatabase().delete("circle_message", "msgId = ?", new String[]{String.valueOf(msgId)});
    }
}
