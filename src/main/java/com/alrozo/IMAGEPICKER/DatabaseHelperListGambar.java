package com.alrozo.IMAGEPICKER;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The images this device has uploaded (file name as the upload reply gave it, and its kind).
 * Rows stay, so ImagePicker can offer them again; "baru" marks those not yet reported to the
 * store's backend.
 */
public class DatabaseHelperListGambar extends SQLiteOpenHelper {

    private static final String TABLE = "list_gambar";

    public DatabaseHelperListGambar(Context context) {
        super(context, "list_gambar.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT, tipe TEXT, baru INTEGER DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addOneData(String fileName, String tipe) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("tipe", tipe);
        values.put("baru", 1);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /** The new (unreported) file names, comma separated, or null when there are none. */
    public String getListUploaded() {
        List<String> names = query("baru = ?", new String[]{"1"});
        return names.isEmpty() ? null : TextUtils.join(",", names);
    }

    /** Marks every new row as reported; the rows themselves stay. */
    public void clearNewUploadedList() {
        ContentValues values = new ContentValues();
        values.put("baru", 0);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE, values, "baru = ?", new String[]{"1"});
        db.close();
    }

    /** Every uploaded file name, newest first, each once. */
    List<String> getUploaded() {
        return query(null, null);
    }

    private List<String> query(String selection, String[] args) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"file_name"}, selection, args, "file_name", null, "MAX(id) DESC");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }
}
