/*
 * Collects the Bundle and extra key names that screens and workers use to pass request parameters
 * and results, plus a factory for the events request. Keys are case-sensitive strings, so both
 * sides must use these constants, not literals. getEventosBundle is the only method, and it fills
 * only the limit key.
 */
package br.com.obnelia.mma.data;

import android.os.Bundle;

public class RequestManagerHelper {
	
	public static final String RECEIVER_RESULT = "result";
	
	public static final String ALL_VIDEO = "all_videos";
	public static final String VIDEO_ITEM = "video_item";
	
	public static final String VIDEO_URL = "video_url";
	public static final String IS_BLOG = "isblog";
	public static final String NUMERO = "n";
	public static final String URL_ALBUM = "url_album";
	
	public static final String PAGE_NAME = "page_name";
	
	public static final String BANNER_URL = "banner_url";
	public static final String BANNER_CLICK = "banner_click";
	
	public static final String PHOTO_BUNDLE = "photo_bundle";
	public static final String INDEXES = "indexes";
	public static final String CURRENT_IDX = "current_idx";
	
	public static final String PAGE = "page";
	/**
	 * Its value is capitalized ("Filter"), unlike the other keys, and a Bundle lookup must match
	 * that case exactly.
	 */
	public static final String FILTER = "Filter";
	private static final String FILTER_ALL = "all";
	public static final String LIMIT = "limit";
	public static final String NOTICIA_ITEM = "noticia_item";
	public static final String SPLASH_URLS = "splash_urls";
	public static final String SPLASH_PUB_TIMEOUT = "splash_pub_timeout";
	
	public static final String ALBUM_ITEM = "album_item";
	public static final String PHOTO_ITEM = "photo_item";
	
	public static final String FIGHTER2SHOW = "fighter_to_show";
	
	public static final String TITULO = "titulo";
	
	public static final String LUTADOR = "lutador";
	public static final String DISPUTA = "disputa";
	
	public static final String URL = "url";
	
	/**
	 * Returns a new Bundle holding only the LIMIT int. For example, getEventosBundle(10) gives a
	 * Bundle where "limit" is 10.
	 */
	public static Bundle getEventosBundle(int limit) {
		Bundle b = new Bundle();
		b.putInt(LIMIT, limit);
		
		return b;
	}

}
