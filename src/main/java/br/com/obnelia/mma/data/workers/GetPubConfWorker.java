/*
 * Requests the app's config for the installed version. From the response it reads the
 * splash-banner timeout, written straight into the shared AppSettings.PUB_TIMEOUT field. It also
 * reads an AppVersionConf from "versions", stored under "result". getUrl looks up the version name
 * through the PackageManager before the request is made.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.com.obnelia.mma.AppSettings;
import br.com.obnelia.mma.bo.AppVersionConf;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPubConfWorker extends BaseJsonObjectWorker {

	private final String URL_PUB_CONF = "http://m.app.portal.example/aplicativo/portal/mma/config/?plataforma=android&%s";
	
	private final String VERSIONS = "versions";
	private final String TIMEOUT = "timeout";
	private final String SPLASH_BANNER = "splash_banner";
	
	private Context mContext;

	public GetPubConfWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		try {
			// The timeout is set first, so if "versions" is missing the static field is still
			// updated while "result" stays absent.
			AppSettings.PUB_TIMEOUT = obj.getJSONObject(TIMEOUT).getInt(SPLASH_BANNER);
			AppVersionConf version_conf = new AppVersionConf(obj.getJSONObject(VERSIONS));
			params.putParcelable("result", version_conf);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		PackageInfo pInfo = null; 
        // Stays empty if the package lookup fails, so the query then ends in a bare "&".
        String version_name = "";
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0); 
			version_name = pInfo.versionName; 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version name is appended as is, e.g. "1.2" yields a query ending "&1.2".
		return String.format(Locale.US, URL_PUB_CONF, version_name);
	}
}
