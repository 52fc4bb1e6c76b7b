/*
 * Holds the TwitterUser table schema as static strings, plus static create and upgrade routines
 * that run against a database handed in by the caller. The table name, column names, column order
 * and types match DBHelperTwitter, so either class creates the same table. It keeps no state and
 * opens nothing. Its onCreate and onUpgrade take effect only when the owner of an open
 * SQLiteDatabase calls them.
 */
package com.galvimex.twitternetcolib.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * This is not a SQLiteOpenHelper. Its onCreate and onUpgrade are plain static methods rather than
 * framework callbacks, so nothing invokes them automatically.
 */
public class DBHelperTwitterUser {

	// TwitterUser Table
	public static final String TABLE_TWITTERUSER = "TwitterUser";

	// Base Column           
    public static final String TWITTERUSER_LOCATION = "location";              
	public static final String TWITTERUSER_DEFAULT_PROFILE = "default_profile";
	public static final String TWITTERUSER_STATUSES_COUNT = "statuses_count";
	public static final String TWITTERUSER_PROFILE_BACKGROUND_TILE = "profile_background_tile";
	public static final String TWITTERUSER_LANG = "lang";
	public static final String TWITTERUSER_PROFILE_LINK_COLOR = "profile_link_color";
	public static final String TWITTERUSER_ID = "id";
	public static final String TWITTERUSER_FOLLOWING = "following";
	public static final String TWITTERUSER_FAVOURITES_COUNT = "favourites_count";
	public static final String TWITTERUSER_PROTECTED = "protected";
	public static final String TWITTERUSER_PROFILE_TEXT_COLOR = "profile_text_color";
	public static final String TWITTERUSER_CONTRIBUTORS_ENABLED = "contributors_enabled";
	public static final String TWITTERUSER_VERIFIED = "verified";
	public static final String TWITTERUSER_DESCRIPTION = "description";
	public static final String TWITTERUSER_NAME = "name";
	public static final String TWITTERUSER_PROFILE_SIDEBAR_BORDER_COLOR = "profile_sidebar_border_color";
	public static final String TWITTERUSER_PROFILE_BACKGROUND_COLOR = "profile_background_color";
	public static final String TWITTERUSER_CREATED_AT = "created_at";               
    public static final String TWITTERUSER_DEFAULT_PROFILE_IMAGE = "default_profile_image";
	public static final String TWITTERUSER_FOLLOWERS_COUNT = "followers_count";
    public static final String TWITTERUSER_PROFILE_IMAGE_URL_HTTPS = "profile_image_url_https";
	public static final String TWITTERUSER_GEO_ENABLED = "geo_enabled";
	public static final String TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL = "profile_background_image_url";
	public static final String TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL_HTTPS = "profile_background_image_url_https";
	public static final String TWITTERUSER_FOLLOW_REQUEST_SENT = "follow_request_sent";
	public static final String TWITTERUSER_URL = "url";
	public static final String TWITTERUSER_UTC_OFFSET = "utc_offset";
	public static final String TWITTERUSER_TIME_ZONE = "time_zone";
	public static final String TWITTERUSER_NOTIFICATIONS = "notifications";
	public static final String TWITTERUSER_PROFILE_USE_BACKGROUND_IMAGE = "profile_use_background_image";
	public static final String TWITTERUSER_FRIENDS_COUNT = "friends_count";
	public static final String TWITTERUSER_PROFILE_SIDEBAR_FILL_COLOR = "profile_sidebar_fill_color";
    public static final String TWITTERUSER_SCREEN_NAME = "screen_name"; 
	public static final String TWITTERUSER_ID_STR = "id_str";
	public static final String TWITTERUSER_PROFILE_IMAGE_URL = "profile_image_url";
    /**
     * Both names repeat the constant names in upper case, whereas every other column here uses a
     * lower-case name.
     */
    public static final String TWITTERUSER_OAUTH_TOKEN = "TWITTERUSER_OAUTH_TOKEN";
    public static final String TWITTERUSER_OAUTH_TOKEN_SECRET = "TWITTERUSER_OAUTH_TOKEN_SECRET";
    public static final String TWITTERUSER_SHOW_ALL_INLINE_MEDIA = "show_all_inline_media";
    public static final String TWITTERUSER_IS_TRANSLATOR = "is_translator";
    public static final String TWITTERUSER_LISTED_COUNT = "listed_count";

    /**
     * Columns appear in the order written here, which is also the order SELECT * returns.
     * VARCHAR(255) gets TEXT affinity with no length check, and INTEGER and BIGINT get INTEGER
     * affinity. Without IF NOT EXISTS this statement throws when TwitterUser already exists, and
     * no key or unique constraint prevents duplicate users.
     */
    public static final String CREATETABLE_TWITTERUSER = "CREATE TABLE " + TABLE_TWITTERUSER
    		+ "(" 
            	+ TWITTERUSER_LOCATION              + " VARCHAR(255), " 
            	+ TWITTERUSER_DEFAULT_PROFILE       + " INTEGER, "
            	+ TWITTERUSER_STATUSES_COUNT        + " INTEGER, "
            	+ TWITTERUSER_PROFILE_BACKGROUND_TILE + " INTEGER, "
            	+ TWITTERUSER_LANG                  + " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_LINK_COLOR    + " VARCHAR(255), "
            	+ TWITTERUSER_ID                    + " BIGINT, "
            	+ TWITTERUSER_FOLLOWING             + " VARCHAR(255), "
            	+ TWITTERUSER_FAVOURITES_COUNT      + " INTEGER, "
            	+ TWITTERUSER_PROTECTED             + " INTEGER, "
            	+ TWITTERUSER_PROFILE_TEXT_COLOR	+ " INTEGER, "
            	+ TWITTERUSER_CONTRIBUTORS_ENABLED		+ " INTEGER, "
            	+ TWITTERUSER_VERIFIED		+ " INTEGER, "
            	+ TWITTERUSER_DESCRIPTION           + " VARCHAR(255), "
            	+ TWITTERUSER_NAME        			+ " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_SIDEBAR_BORDER_COLOR     + " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_BACKGROUND_COLOR      + " VARCHAR(255), "
            	+ TWITTERUSER_CREATED_AT         + " VARCHAR(255), "
            	+ TWITTERUSER_DEFAULT_PROFILE_IMAGE         + " INTEGER, "
            	+ TWITTERUSER_FOLLOWERS_COUNT       + " INTEGER, "
            	+ TWITTERUSER_PROFILE_IMAGE_URL_HTTPS       + " VARCHAR(255), "
            	+ TWITTERUSER_GEO_ENABLED    + " INTEGER, "
            	+ TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL         + " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL_HTTPS            + " VARCHAR(255), "
            	+ TWITTERUSER_FOLLOW_REQUEST_SENT          + " VARCHAR(255), "
            	+ TWITTERUSER_URL		    + " VARCHAR(255), "
            	+ TWITTERUSER_UTC_OFFSET     		+ " VARCHAR(255), "
            	+ TWITTERUSER_TIME_ZONE                  + " VARCHAR(255), "
            	+ TWITTERUSER_NOTIFICATIONS                 + " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_USE_BACKGROUND_IMAGE + " INTEGER, "
            	+ TWITTERUSER_FRIENDS_COUNT          + " INTEGER, "
            	+ TWITTERUSER_PROFILE_SIDEBAR_FILL_COLOR   + " VARCHAR(255), "
            	+ TWITTERUSER_SCREEN_NAME  	   			+ " VARCHAR(255), "
            	+ TWITTERUSER_ID_STR         	    + " VARCHAR(255), "
            	+ TWITTERUSER_PROFILE_IMAGE_URL    + " VARCHAR(255), "
            	+ TWITTERUSER_SHOW_ALL_INLINE_MEDIA + " INTEGER, "
            	+ TWITTERUSER_IS_TRANSLATOR + " INTEGER, "
            	+ TWITTERUSER_OAUTH_TOKEN + " VARCHAR(255), "
            	+ TWITTERUSER_OAUTH_TOKEN_SECRET + " VARCHAR(255), "
            	+ TWITTERUSER_LISTED_COUNT + " INTEGER" 
            	+ ");";

    /**
     * The array lists 40 names, the same set as the table, but the endings differ. It ends with
     * TWITTERUSER_OAUTH_TOKEN, TWITTERUSER_OAUTH_TOKEN_SECRET, show_all_inline_media,
     * is_translator and listed_count, while the table ends with show_all_inline_media,
     * is_translator, the two token columns and listed_count. Used as a query projection, it puts
     * the token column at cursor index 35 instead of the 37 it has under SELECT *, so positional
     * reads must follow this array.
     */
    public static final String[] PARAMS_TWITTERUSER = { 
    	TWITTERUSER_LOCATION, 
    	TWITTERUSER_DEFAULT_PROFILE, 
    	TWITTERUSER_STATUSES_COUNT, 
    	TWITTERUSER_PROFILE_BACKGROUND_TILE,
    	TWITTERUSER_LANG, 
    	TWITTERUSER_PROFILE_LINK_COLOR, 
    	TWITTERUSER_ID,
    	TWITTERUSER_FOLLOWING,
    	TWITTERUSER_FAVOURITES_COUNT,
    	TWITTERUSER_PROTECTED, 
    	TWITTERUSER_PROFILE_TEXT_COLOR,
    	TWITTERUSER_CONTRIBUTORS_ENABLED,
    	TWITTERUSER_VERIFIED,
    	TWITTERUSER_DESCRIPTION,
    	TWITTERUSER_NAME,
    	TWITTERUSER_PROFILE_SIDEBAR_BORDER_COLOR,
    	TWITTERUSER_PROFILE_BACKGROUND_COLOR,
    	TWITTERUSER_CREATED_AT,
    	TWITTERUSER_DEFAULT_PROFILE_IMAGE, 
    	TWITTERUSER_FOLLOWERS_COUNT, 
    	TWITTERUSER_PROFILE_IMAGE_URL_HTTPS, 
    	TWITTERUSER_GEO_ENABLED, 
    	TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL, 
    	TWITTERUSER_PROFILE_BACKGROUND_IMAGE_URL_HTTPS, 
    	TWITTERUSER_FOLLOW_REQUEST_SENT, 
    	TWITTERUSER_URL, 
    	TWITTERUSER_UTC_OFFSET, 
    	TWITTERUSER_TIME_ZONE, 
    	TWITTERUSER_NOTIFICATIONS, 
    	TWITTERUSER_PROFILE_USE_BACKGROUND_IMAGE, 
    	TWITTERUSER_FRIENDS_COUNT, 
    	TWITTERUSER_PROFILE_SIDEBAR_FILL_COLOR, 
    	TWITTERUSER_SCREEN_NAME, 
    	TWITTERUSER_ID_STR, 
    	TWITTERUSER_PROFILE_IMAGE_URL, 
    	TWITTERUSER_OAUTH_TOKEN,
    	TWITTERUSER_OAUTH_TOKEN_SECRET,
    	TWITTERUSER_SHOW_ALL_INLINE_MEDIA,
    	TWITTERUSER_IS_TRANSLATOR,
    	TWITTERUSER_LISTED_COUNT
    	};

	/**
	 * This is prepended to the table name in onUpgrade, and IF EXISTS keeps the drop from throwing
	 * when the table was never created.
	 */
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	/**
	 * The caller must supply an open, writable database. Any exception from the CREATE, including
	 * the one for an existing table, is caught and discarded, so a repeat call returns quietly and
	 * leaves the table as it was.
	 */
	public static void onCreate(SQLiteDatabase db) {
	    // create the tables
		try{
	        db.execSQL(CREATETABLE_TWITTERUSER);
		} catch (Exception e){
		}
	}

	/**
	 * Both version numbers are ignored. Every call drops TwitterUser with its rows and recreates
	 * it empty, so stored users and their token columns do not survive.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		try{
	        // If the drop throws, the error is discarded and the recreate below still runs. The
	        // existing table then makes CREATE fail, and that failure is discarded too.
	        db.execSQL(DROP_TABLE + TABLE_TWITTERUSER);
		} catch (Exception e){
		}
        // Drop must come before create because the CREATE statement has no IF NOT EXISTS. Calling
        // onCreate first would leave the old table and its rows unchanged.
        onCreate(db);//create the tables again
	}
}
