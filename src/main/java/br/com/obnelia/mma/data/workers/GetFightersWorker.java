/*
 * Reads the same calendar feed as the events worker but returns fighters. Every Lutador of every
 * Match of every parsed Evento is flattened into "result". It also copies an "index-field" array
 * into "indexes", taken from the first match of the first event that has a non-empty "lutas"
 * array. All events are parsed before any fighters are gathered. A JSONException in the first loop
 * therefore skips gathering, leaving "result" empty.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;

import br.com.obnelia.mma.bo.Evento;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.bo.Match;

import com.foxykeep.datadroid.interfaces.BaseJsonObjectWorker;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFightersWorker extends BaseJsonObjectWorker {
	
	public static final String LUTAS = "lutas";
	public static final String LUTADORES = "lutadores";
	
	private final String URL = "http://m.app.portal.example/aplicativo/portal/placar/ufc/calendario/?plataforma=android&formatto=json&tamanho=%s";
	private final String EVENTOS = "eventos";
	private final String INDEXES = "index-field";

	private Context mContext;
	
	public GetFightersWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle parseJson(JSONObject obj, Bundle params) {
		JSONArray eventos = obj.optJSONArray(EVENTOS);
		ArrayList<String> indexes = new ArrayList<String>();
		ArrayList<Evento> events_list = new ArrayList<Evento>();
		ArrayList<Lutador> lutadores_list = new ArrayList<Lutador>();
		// Set once the index list is copied, so later events are not read for it.
		boolean haveIndexes = false;
		
		try {
			for(int i = 0; i < eventos.length(); i++){
				if (eventos.optJSONObject(i) != null){
					Evento event = new Evento(eventos.getJSONObject(i));
					events_list.add(event);
					
					if (!haveIndexes){
						JSONArray matches_list = eventos.getJSONObject(i).optJSONArray(LUTAS);
						if (matches_list != null && matches_list.length() > 0){
							// Only match 0 is read, and getJSONArray throws if it lacks
							// "index-field", which ends parsing of all events.
							JSONArray json_indexes = matches_list.getJSONObject(0).getJSONArray(INDEXES);
							for(int j=0; j<json_indexes.length(); j++){
								indexes.add(json_indexes.getString(j));
							}
							haveIndexes = true;
						}
					}
				}
			}
			
			// A fighter who appears in several matches is added once per match, with no removal of
			// repeats.
			for(Evento event: events_list){
				for(Match match: event.matches){
					for(Lutador lutador: match.lutadores){
						lutadores_list.add(lutador);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.putStringArrayList("indexes", indexes);
		params.putParcelableArrayList("result", lutadores_list);
		return params;
	}

	@Override
	public String getUrl(Bundle params) {
		// Falls back to 20 when the caller put no "limit".
		int limit = params.getInt("limit", 20);
		return String.format(Locale.US, URL, limit);
	}
}
