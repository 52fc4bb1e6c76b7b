/*
 * Static settings shared across the app: a fixed crash-report key and ad switch, plus reassignable
 * fields starting at null, -1 and 0.
 */
package br.com.obnelia.mma;

import br.com.obnelia.mma.bo.AppVersionConf;

@SuppressWarnings("javadoc")
public class AppSettings {
	
	public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
	
	public static final boolean DISABLE_ADS = false;
	
	public static AppVersionConf VERSIONS_CONF = null;
	
	public static long timeToRepeatUpdate = -1;
	
	public static int PUB_TIMEOUT =0;
	
	public static String AppVersion;
}
