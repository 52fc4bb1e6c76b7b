/*
 * Fetches a live feed from a fixed address, hands the whole JSON object to Live, and stores the
 * result as one Parcelable under "result".
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Live;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import org.json.JSONObject;

public class GetLiveWorker extends BaseJsonObjectWorker{

	private final String URL_LIVE = "http://m.app.portal.example/aplicativo/portal/placar/ufc/minuto-a-minuto/?plataforma=android";
	
	private Context mContext;
	
	public GetLiveWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		// No field is checked here; reading obj is left entirely to the Live constructor.
		Live live = new Live(obj);
		params.putParcelable("result", live);
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		return URL_LIVE;
	}
	
}
