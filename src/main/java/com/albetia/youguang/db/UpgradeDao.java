/*
 * Keeps each upgrade the server offered in a small SQLite table keyed by version number, with the
 * whole entity stored as Gson JSON beside a separate click_count column. Reads rebuild the entity
 * from the JSON and then overwrite its click count from the column, so the column decides the
 * count. Every read and write opens the database through the one helper and closes the helper
 * afterwards, so no connection stays open between calls. saveUpgrade reads before it writes so an
 * existing count carries over, while updateUpgrade writes the entity exactly as given.
 */
package com.albetia.youguang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albetia.youguang.model.UpgradeEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions the server offered, with how often the update dialog of each was dismissed here.
 */
public class UpgradeDao {

    private static final String TABLE = "upgrade";
    private final Helper helper;
    private final Gson gson = new Gson();

    public UpgradeDao(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public UpgradeEntity queryByVersion(int version) {
        // The projection order matters: read expects json at index 0 and click_count at index 1.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"json", "click_count"},
                "version = ?", new String[]{String.valueOf(version)}, null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            helper.close();
        }
    }

    /**
     * Keeps a newly offered version; a version already kept keeps its dismissal count.
     */
    public void saveUpgrade(UpgradeEntity entity) {
        // Without this carry-over the replace in write would reset the count to whatever the fresh
        // server entity holds; e.g. version 12 kept with count 3 and offered again stays at 3.
        UpgradeEntity old = queryByVersion(entity.getVersion());
        if (old != null) {
            entity.setClickCount(old.getClickCount());
        }
        write(entity);
    }

    /**
     * Unlike saveUpgrade, this writes the entity's own count, so it is the way a changed dismissal
     * count gets stored.
     */
    public void updateUpgrade(UpgradeEntity entity) {
        write(entity);
    }

    public List<UpgradeEntity> loadAll() {
        List<UpgradeEntity> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"json", "click_count"},
                null, null, null, null, "version ASC")) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            helper.close();
        }
        return list;
    }

    /**
     * The newest version kept, or null.
     */
    public UpgradeEntity queryUpgradeEntity() {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"json", "click_count"},
                null, null, null, null, "version DESC", "1")) {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            helper.close();
        }
    }

    private UpgradeEntity read(Cursor c) {
        UpgradeEntity entity = gson.fromJson(c.getString(0), UpgradeEntity.class);
        // Whatever count the JSON holds is replaced by the column value.
        entity.setClickCount(c.getInt(1));
        return entity;
    }

    private void write(UpgradeEntity entity) {
        ContentValues values = new ContentValues();
        values.put("version", entity.getVersion());
        values.put("json", gson.toJson(entity));
        values.put("click_count", entity.getClickCount());
        // Replace on the version primary key removes the old row and inserts the new one, so a
        // version never has two rows.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "upgrade.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (version INTEGER PRIMARY KEY, json TEXT, click_count INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
