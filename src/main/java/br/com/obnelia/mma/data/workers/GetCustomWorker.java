/*
 * Fetches whatever address the caller puts under "url" in params and hands the raw response string
 * to parseJson, which returns null.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.interfaces.BaseWorker;

public class GetCustomWorker extends BaseWorker{

	private final String URL_PUB = "http://m.app.portal.example/aplicativo/portal/mma/publicidade/?plataforma=android";
	
	private Context mContext;
	
	public GetCustomWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(String json, Bundle params) {
		return null;
	}

	@Override
	public String getUrl(Bundle params) {
		// Bundle.getString gives null when "url" is absent.
		return params.getString("url");
	}
}
