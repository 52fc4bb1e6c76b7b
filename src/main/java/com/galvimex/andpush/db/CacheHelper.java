/*
 * Stores and removes the alert subscriptions for matches and teams through the app's content
 * provider. Both kinds share one row shape, an id with four flags stored as 0 or 1. They differ
 * only in the table picked from DatabaseProvider.TABLES, whose content URI getUri builds from the
 * provider's authority.
 */
package com.galvimex.andpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * The alerts the device is registered for, one row per match or team, kept through
 * DatabaseProvider.
 */
public class CacheHelper {

    /**
     * The URI is rebuilt on each call from DatabaseProvider's CONTENT and SLASH constants, the
     * authority for this context, and the table's name.
     */
    public static Uri getUri(Context context, DatabaseProvider.TABLES table) {
        return Uri.parse(DatabaseProvider.CONTENT + DatabaseProvider.getAuthority(context) + DatabaseProvider.SLASH
                + table.table);
    }

    public static void saveMatchAlert(Context context, long matchId, boolean acCard, boolean acCom, boolean acTemp,
            boolean acBut) {
        save(context, DatabaseProvider.TABLES.MATCH_ALERTS, matchId, acCard, acCom, acTemp, acBut);
    }

    public static void saveTeamAlert(Context context, long teamId, boolean acCard, boolean acCom, boolean acTemp,
            boolean acBut) {
        save(context, DatabaseProvider.TABLES.TEAM_ALERTS, teamId, acCard, acCom, acTemp, acBut);
    }

    public static void removeMatchAlert(Context context, long matchId) {
        remove(context, DatabaseProvider.TABLES.MATCH_ALERTS, matchId);
    }

    public static void removeTeamAlert(Context context, long teamId) {
        remove(context, DatabaseProvider.TABLES.TEAM_ALERTS, teamId);
    }

    private static void save(Context context, DatabaseProvider.TABLES table, long id, boolean acCard, boolean acCom,
            boolean acTemp, boolean acBut) {
        ContentValues cv = new ContentValues();
        // id is the table's INTEGER PRIMARY KEY, so inserting an id that is already present runs
        // into the key constraint; what happens then is decided by the provider's insert.
        cv.put(DBHelper.ID, id);
        cv.put(DBHelper.ACCARD, acCard ? 1 : 0);
        cv.put(DBHelper.ACCOM, acCom ? 1 : 0);
        cv.put(DBHelper.ACTEMP, acTemp ? 1 : 0);
        cv.put(DBHelper.ACBUT, acBut ? 1 : 0);
        context.getContentResolver().insert(getUri(context, table), cv);
    }

    private static void remove(Context context, DatabaseProvider.TABLES table, long id) {
        // The id is passed as a bound argument, and removing an id that has no row deletes
        // nothing.
        context.getContentResolver().delete(getUri(context, table), DBHelper.ID + " = ?",
                new String[] { String.valueOf(id) });
    }
}
