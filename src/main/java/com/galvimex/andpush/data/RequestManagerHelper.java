/*
 * Builds the Bundles that carry request parameters to the alert workers, keyed by the string
 * constants declared here, which the workers read back with matching getters. Each static factory
 * fills a fresh Bundle. The value type stored under a key must match what the reading worker
 * expects: MATCH_ID holds a single long for one match but a long array for the batch register and
 * unregister requests, and TEAM_IDS holds a comma-joined string rather than an array. A flag left
 * out of a bundle, such as ACCARD in the single-team and single-match builders, reads back as
 * false.
 */
package com.galvimex.andpush.data;

import android.os.Bundle;

import com.galvimex.andpush.PushAlert;

import java.util.ArrayList;

public class RequestManagerHelper {

    /**
     * Separator for the TEAM_IDS string, which RegisterAllTeamsAlertGSM splits on the same
     * character.
     */
    private final static String COMMA = ",";

    /**
     * Key under which each worker stores its boolean outcome in the result bundle.
     */
    public final static String RECEIVER_RESULT = "result";
    public final static String RECEIVER_TABLE_TITLE_1 = "t1";
    public final static String RECEIVER_TABLE_TITLE_2 = "t2";
    public final static String RECEIVER_ROWS = "rows";

    public final static String REGISTRATION_ID = "REGISTRATION_ID";
    public final static String PERSON_ID = "personId";
    public final static String TEAM = "team";
    public final static String MATCH = "match";
    public final static String MATCH_ID = "matchId";
    public final static String COMPETITION_ID = "compId";
    public final static String TEAM_ID = "teamId";
    public final static String TEAM_ID_2 = "teamId2";
    public final static String DATE = "date";
    public final static String INDEXES = "indexes";
    public final static String INDEX = "index";
    public final static String CURRENT_IDX = "currentIdx";
    public final static String ALERT = "ALERT";
    public final static String GAMEWEEK = "gameweek";
    public final static String IS_GAMEWEEK = "isGameWeek";
    public final static String SEASON_ID = "seasonId";
    public final static String POSITION_SELECTED = "positionSelected";
    public final static String RANKING = "RANKING";
    public final static String HISTORIC = "HISTORIC";
    public final static String ROUND_ID = "roundId";
    public final static String TEAM_IDS = "teamIds";

    /**
     * Alert flag keys; the register workers turn each one into 1 or 0 in the request URL.
     */
    public final static String ACBUT = "ACBUT";
    public final static String ACTEMP = "ACTEMP";
    public final static String ACCOM = "ACCOM";
    public final static String ACCARD = "ACCARD";

    /**
     * Read by RegisterTeamAlertGSM. No ACCARD is stored here, so that worker reads it as false and
     * sends 0.
     */
    public static Bundle getRegisterTeamAlertBundle(final long teamId, final long compId,
            final boolean alertBut, final boolean alertPeriod, final boolean alertCompo) {
        Bundle bundle = new Bundle();

        bundle.putLong(RequestManagerHelper.TEAM_ID, teamId);
        bundle.putLong(RequestManagerHelper.COMPETITION_ID, compId);
        bundle.putBoolean(RequestManagerHelper.ACBUT, alertBut);
        bundle.putBoolean(RequestManagerHelper.ACTEMP, alertPeriod);
        bundle.putBoolean(RequestManagerHelper.ACCOM, alertCompo);
        return bundle;
    }

    /**
     * Joins the ids into one string, so [5, 7] becomes "5,7,", and then the trailing comma is cut
     * to give "5,7". At least one id is required: with an empty list the builder length is 0, and
     * setLength(-1) throws.
     */
    public static Bundle getRegisterAllTeamsAlertBundle(final ArrayList<Long> teamIds, final long compId,
            final boolean alertBut, final boolean alertPeriod, final boolean alertCompo) {
        Bundle bundle = new Bundle();

        final StringBuilder teamIdStr = new StringBuilder();
        for (Long id : teamIds) {
            teamIdStr.append(id).append(RequestManagerHelper.COMMA);
        }
        // drop the trailing comma
        teamIdStr.setLength(teamIdStr.length() - 1);

        bundle.putString(TEAM_IDS, teamIdStr.toString());
        bundle.putLong(RequestManagerHelper.COMPETITION_ID, compId);
        bundle.putBoolean(RequestManagerHelper.ACBUT, alertBut);
        bundle.putBoolean(RequestManagerHelper.ACTEMP, alertPeriod);
        bundle.putBoolean(RequestManagerHelper.ACCOM, alertCompo);
        return bundle;
    }

    /**
     * Stores the alert as a Parcelable under ALERT, so the receiving side reads it back with
     * getParcelable.
     */
    public static Bundle getNotificationDetailsBundle(final PushAlert alert) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(RequestManagerHelper.ALERT, alert);

        return bundle;
    }

    /**
     * Stores MATCH_ID as a single long, which RegisterMatchAlertGSM reads with getLong. ACCARD is
     * not set, so it reads as false.
     */
    public static Bundle getRegisterMatchAlertBundle(final long matchId, final boolean acBut, final boolean acTemp,
            final boolean acCom) {
        Bundle bundle = new Bundle();

        bundle.putLong(RequestManagerHelper.MATCH_ID, matchId);
        bundle.putBoolean(RequestManagerHelper.ACBUT, acBut);
        bundle.putBoolean(RequestManagerHelper.ACTEMP, acTemp);
        bundle.putBoolean(RequestManagerHelper.ACCOM, acCom);

        return bundle;
    }

    /**
     * Lets the batch unregister worker handle one match: the URL carries just this id with no
     * comma, and only this id is removed from the cache.
     */
    public static Bundle getUnregisterMatchAlertBundle(final long matchId) {
        Bundle bundle = new Bundle();

        // UnRegisterAllMatchAlertGSM reads the match ids as an array.
        bundle.putLongArray(RequestManagerHelper.MATCH_ID, new long[] { matchId });

        return bundle;
    }

    /**
     * Stores TEAM_ID as a single long, not as an array or a comma-joined string.
     */
    public static Bundle getUnregisterTeamAlertBundle(final long teamId) {
        Bundle bundle = new Bundle();

        bundle.putLong(RequestManagerHelper.TEAM_ID, teamId);

        return bundle;
    }

    /**
     * Unlike the single-match builder, this one includes ACCARD. The array is stored as given, and
     * RegisterAllMatchAlertGSM iterates it both for the URL and for the cache, so it must not be
     * null.
     */
    public static Bundle getRegisterAllMatchBundle(final long[] matchsIds, final boolean acBut,
            final boolean acTemp, final boolean acCom, final boolean acCard) {
        Bundle bundle = new Bundle();

        bundle.putLongArray(RequestManagerHelper.MATCH_ID, matchsIds);
        bundle.putBoolean(RequestManagerHelper.ACBUT, acBut);
        bundle.putBoolean(RequestManagerHelper.ACTEMP, acTemp);
        bundle.putBoolean(RequestManagerHelper.ACCOM, acCom);
        bundle.putBoolean(RequestManagerHelper.ACCARD, acCard);

        return bundle;
    }

}
