/*
 * Downloads the event calendar and returns it as a list of Evento objects under "result". The same
 * events' dates go under "indexes" as strings, in the same order. getUrl fills the requested count
 * into the query.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Evento;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventosWorker extends BaseJsonObjectWorker {
	
	public static final String LUTAS = "lutas";
	public static final String LUTADORES = "lutadores";
	
	private final String URL = "http://m.app.portal.example/aplicativo/portal/placar/ufc/calendario/?plataforma=android&formatto=json&tamanho=%s";
	private final String EVENTOS = "eventos";

	private Context mContext;
	
	public GetEventosWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		JSONArray eventos = obj.optJSONArray(EVENTOS);
		ArrayList<Evento> events_list = new ArrayList<Evento>();
		// Each element is parsed inside its own try, so a bad entry is logged and skipped while
		// the remaining events still load.
		for(int i = 0; i < eventos.length(); i++){
			try {
				// Elements that are not JSON objects are skipped without a log entry.
				if (eventos.optJSONObject(i) != null){
					Evento event = new Evento(eventos.getJSONObject(i));
					events_list.add(event);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.putParcelableArrayList("result", events_list);
				
		ArrayList<String> indexes = new ArrayList<String>();
		for(Evento event: events_list){
			// indexes.get(i) belongs to result.get(i), because both are built from the one
			// events_list.
			indexes.add(String.valueOf(event.date));
		}
		params.putStringArrayList("indexes", indexes);

		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		// Falls back to 20 when the caller put no "limit".
		int limit = params.getInt("limit", 20);
		return String.format(Locale.US, URL, limit);
	}
}
