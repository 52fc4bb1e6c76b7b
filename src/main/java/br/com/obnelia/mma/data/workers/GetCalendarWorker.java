/*
 * Points the framework at the calendar address without turning the response into any Bundle data,
 * since parseJson returns null whatever the JSON holds.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import org.json.JSONObject;

public class GetCalendarWorker extends BaseJsonObjectWorker {

	private final String URL = "http://m.app.portal.example/aplicativo/portal/placar/ufc/calendario/?plataforma=android";
	
	Context mContext;
	
	public GetCalendarWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		return null;
	}

	@Override
	public String getUrl(Bundle params) {
		// The address is fixed, and params is not read.
		return URL;
	}
}
