/*
 * Keeps three one-row tables in a single SQLite file, each row holding one model serialised by
 * Gson in its data column: the signed-in LoginData, the ActiveStatus and the app configuration.
 * Writes go through replaceRow, which deletes and inserts in one transaction so each table keeps a
 * single row. Reads go through readRow, which returns the first row's JSON or null, and the
 * getters parse that JSON back with the same Gson. Each helper opens the database and closes it
 * again before returning.
 */
package com.galtavel.codes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtavel.codes.model.subscription.ActiveStatus;
import com.galtavel.codes.model.subscription.LoginData;
import com.google.gson.Gson;

/**
 * The app's SQLite store: the signed-in user (one at a time), that user's subscription status
 * and the app configuration. Rows hold the models as JSON.
 * The constructor does not touch the context, so activities may create this in a field.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_data.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops all three tables, so
     * the stored user and status are gone after the update.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USER = "user_data";
    private static final String TABLE_ACTIVE_STATUS = "active_status";
    private static final String TABLE_APP_CONFIG = "app_config";
    private static final String COLUMN_DATA = "data";

    private final Gson gson = new Gson();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // replaceRow never sets id, so SQLite assigns it; only the data column carries content.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, " + COLUMN_DATA + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ACTIVE_STATUS + " (id INTEGER PRIMARY KEY, " + COLUMN_DATA + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APP_CONFIG + " (id INTEGER PRIMARY KEY, " + COLUMN_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: whatever oldVersion is, every table is dropped and rebuilt empty
        // by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_CONFIG);
        onCreate(db);
    }

    /** Stores the signed-in user in place of any earlier one. */
    public void insertUserData(LoginData loginData) {
        replaceRow(TABLE_USER, gson.toJson(loginData));
    }

    /** The signed-in user, or null when nobody is signed in. */
    public LoginData getUserData() {
        String json = readRow(TABLE_USER);
        // A null json means the table is empty; Gson only runs when a row exists.
        return json == null ? null : gson.fromJson(json, LoginData.class);
    }

    public void deleteUserData() {
        deleteRows(TABLE_USER);
    }

    /** Stores the subscription status in place of any earlier one. */
    public void insertActiveStatusData(ActiveStatus activeStatus) {
        replaceRow(TABLE_ACTIVE_STATUS, gson.toJson(activeStatus));
    }

    /** The stored subscription status, or null when none is stored. */
    public ActiveStatus getActiveStatusData() {
        String json = readRow(TABLE_ACTIVE_STATUS);
        return json == null ? null : gson.fromJson(json, ActiveStatus.class);
    }

    public void deleteAllActiveStatusData() {
        deleteRows(TABLE_ACTIVE_STATUS);
    }

    public void deleteAllAppConfig() {
        deleteRows(TABLE_APP_CONFIG);
    }

    private void replaceRow(String table, String json) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert share one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls back and the earlier
        // row stays.
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, json);
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Closing here means the next helper call reopens the database.
        db.close();
    }

    private String readRow(String table) {
        SQLiteDatabase db = getReadableDatabase();
        String json = null;
        // Limit "1" with no ordering returns a single row; replaceRow keeping one row per table is
        // what makes that row the latest one written.
        try (Cursor cursor = db.query(table, new String[]{COLUMN_DATA}, null, null, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
        }
        db.close();
        return json;
    }

    private void deleteRows(String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
}
