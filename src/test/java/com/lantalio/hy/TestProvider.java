/*
 * Serves fixed rows for every query, whatever the uri, projection, selection or sort order. A test
 * registers it under an authority and sets the static columns and rows, and each query builds a
 * fresh cursor from them. Inserts, updates and deletes change nothing.
 */
package com.lantalio.hy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * A system content provider (media store, contacts) as a test fills it: every query gets the
 * rows of its columns.
 */
public class TestProvider extends ContentProvider {

    /**
     * These are static, so they are shared by every instance and stay set across tests until a
     * test overwrites them.
     */
    public static String[] columns = {};

    public static Object[][] rows = {};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are read when the query runs, so values assigned after the provider was
        // registered still apply.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
