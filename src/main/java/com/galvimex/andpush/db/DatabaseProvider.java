/*
 * Exposes the app's SQLite tables through a ContentProvider whose authority is the package name
 * plus a fixed suffix. onCreate builds one static UriMatcher that maps each table name to its
 * TABLES ordinal, and every CRUD method turns the URI back into a table with
 * TABLES.values()[match]. Writes call notifyChange, and query cursors register for their URI, so
 * observers refresh after a change. Exceptions inside delete, insert, query and update are caught
 * and printed, and the method then returns 0 or null.
 */
package com.galvimex.andpush.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {

    /**
     * Appended to the package name: for package a.b the authority is a.b.db.DatabaseProvider.
     */
    private static final String AUTHORITY = ".db.DatabaseProvider";

    public static final String CONTENT = "content://";
    public static final String SLASH = "/";

    private DBHelper dbHelper;

    public static String getAuthority(Context context) {
        return context.getPackageName() + AUTHORITY;
    }

    /**
     * Each constant's table string is both the SQL table name and the URI path segment. Its
     * ordinal is its UriMatcher code, so a new constant gets a path automatically.
     */
    public enum TABLES {
        TEAM_ALERTS("TeamAlerts"),
        MATCH_ALERTS("MatchAlerts"),
        DATADROID_CACHE("DATADROID_CACHE");

        public String table;

        private TABLES(String table) {
            this.table = table;
        }
    }

    /**
     * Static, and filled only by the first onCreate in the process; later provider instances reuse
     * it.
     */
    private static UriMatcher sUriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // A URI that matches no table gives NO_MATCH (-1), and indexing values() with -1
            // throws. The catch then leaves num at 0.
            String table = TABLES.values()[sUriMatcher.match(uri)].table;
            num = db.delete(table, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    @Override
    public String getType(Uri uri) {
        // Not inside a try, so an exception from an unknown URI reaches the caller. For TeamAlerts
        // the type is vnd.android.cursor.dir/vnd.TeamAlerts.
        String table = TABLES.values()[sUriMatcher.match(uri)].table;
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;
        ContentValues values;
        try {
            if (initialValues != null) {
                // Works on a copy, so the caller's ContentValues is left as it was. A null
                // argument becomes an empty set.
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String table = TABLES.values()[sUriMatcher.match(uri)].table;
            // replace performs an insert-or-replace: a row that conflicts on a unique key replaces
            // the existing one instead of failing. It returns -1 on error.
            long rowId = db.replace(table, null, values);

            if (rowId > 0) {
                result = ContentUris.withAppendedId(Uri.parse(DatabaseProvider.CONTENT + getAuthority(getContext())
                        + DatabaseProvider.SLASH + table), rowId);
                getContext().getContentResolver().notifyChange(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());

        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // each table is matched by its index in TABLES
            for (int i = 0; i < TABLES.values().length; i++) {
                TABLES table = TABLES.values()[i];
                sUriMatcher.addURI(getAuthority(getContext()), table.table, i);
            }
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String table = TABLES.values()[sUriMatcher.match(uri)].table;
            qb.setTables(table);

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the queried URI, so the notifyChange calls made by delete and
            // update on that URI reach its observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String table = TABLES.values()[sUriMatcher.match(uri)].table;
            count = db.update(table, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }
}
