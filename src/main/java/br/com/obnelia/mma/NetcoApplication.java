/*
 * Starts a BugSense crash-report session once base application setup is done; a failure there
 * never stops startup.
 */
package br.com.obnelia.mma;

import com.bugsense.trace.BugSenseHandler;
import com.galvimex.asyncimageview.GDApplication;

@SuppressWarnings("javadoc")
public class NetcoApplication extends GDApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			BugSenseHandler.initAndStartSession(this, AppSettings.BUGSENSE_API_KEY);
		} catch (Exception e) {}
	}
	
}
