/*
 * One SQLite database that holds the request cache made by the parent helper and two alert tables,
 * for teams and for matches. Both alert tables have the same shape: an id key and four integer
 * flags. onCreate builds the parent's table first, then the alert tables. onUpgrade drops the
 * alert tables before the parent drops its table and calls onCreate, which dispatches back here
 * and recreates all three.
 */
package com.galvimex.andpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's one database: the request cache of datadroid's DBHelper and the alert tables.
 */
public class DBHelper extends com.foxykeep.datadroid.db.DBHelper {

    public static final String ID = "id";
    public static final String ACCARD = "accard";
    public static final String ACCOM = "accom";
    public static final String ACTEMP = "actemp";
    public static final String ACBUT = "acbut";

    public DBHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        for (DatabaseProvider.TABLES table : new DatabaseProvider.TABLES[] { DatabaseProvider.TABLES.TEAM_ALERTS,
                DatabaseProvider.TABLES.MATCH_ALERTS }) {
            db.execSQL("CREATE TABLE " + table.table + " (" + ID + " INTEGER PRIMARY KEY, " + ACCARD + " INTEGER, "
                    + ACCOM + " INTEGER, " + ACTEMP + " INTEGER, " + ACBUT + " INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TeamAlerts");
        db.execSQL("DROP TABLE IF EXISTS MatchAlerts");
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
