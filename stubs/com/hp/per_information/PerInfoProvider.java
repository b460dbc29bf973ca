// Stand-in for the robot's personal-information app's content provider: its logon and perinfo tables in an
// in-memory SQLite database, queried with the caller's selection, arguments and order.
package com.hp.per_information;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves logon and perinfo tables from an in-memory SQLite database that starts empty on each
 * create, picking the table from the URI's last path segment.
 */
public class PerInfoProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE logon (logon_loginName TEXT, logon_time INTEGER)");
        db.execSQL("CREATE TABLE perinfo (perinfo_userid INTEGER, perinfo_loginName TEXT,"
                + " perinfo_sex INTEGER, perinfo_line INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
