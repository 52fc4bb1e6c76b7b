/*
 * Holds a live coverage item: text fields read from JSON, plus a list of LiveEvent entries from
 * "minuto-a-minuto" and a list of Lutador entries from "lutadores". The JSON constructor fills the
 * plain fields first and then each list in a separate try. The Parcel constructor and
 * writeToParcel write and read the eight strings and then the two lists in one fixed order.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Live implements Parcelable {
	
	// JSON CONSTANT
	private static final String NAME = "titulo";
	private static final String DESC = "descricao";
	private static final String STATUS = "status";
	private static final String LINK = "link";
	/**
	 * DATE is the key "date", and its value is kept as a string rather than a long, unlike the
	 * date in Evento.
	 */
	private static final String DATE = "date";
	private static final String HORARIO = "horario";
	private static final String CATEGORY = "categoria";
	private static final String TITLE = "titulo";
	
	private static final String EVENTS = "minuto-a-minuto";
	private static final String FIGHTERS = "lutadores";
	
	
	// VARIABLES
	public final String name;
	public final String description;
	public final String status;
	public final String link;
	public final String date;
	public final String horario;
	public final String category;
	public final String title;
	
	/**
	 * Both lists are created empty before parsing, so after the JSON constructor they are never
	 * null, even when an array is missing.
	 */
	public ArrayList<LiveEvent> events;
	public ArrayList<Lutador> lutadores;
	
	
	
	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public Live(JSONObject json) {
		
		// get all data from JSON
		this.name = DataUtil.manageString(json, NAME);
		this.description = DataUtil.manageString(json, DESC);
		this.status = DataUtil.manageString(json, STATUS);
		this.link = DataUtil.manageString(json, LINK);
		this.date = DataUtil.manageString(json, DATE);
		this.horario = DataUtil.manageString(json, HORARIO);
		this.category = DataUtil.manageString(json, CATEGORY);
		this.title = DataUtil.manageString(json, TITLE);
		
		events = new ArrayList<LiveEvent>();
		lutadores = new ArrayList<Lutador>();
		
		// Each array is parsed in its own try. A missing array or a bad entry ends that array's
		// parsing there, dropping that entry and every later one of the same array.
		try {
			JSONArray json_events = json.getJSONArray(EVENTS);
			
			for (int i = 0; i < json_events.length(); i++) {
				events.add( new LiveEvent(json_events.getJSONObject(i)) );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONArray json_lutadores = json.getJSONArray(FIGHTERS);
			for (int j = 0; j < json_lutadores.length(); j++) {
				lutadores.add( new Lutador(json_lutadores.getJSONObject(j)) );
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public Live(Parcel in) {
		this.name = in.readString();
		this.description = in.readString();
		this.status = in.readString();
		this.link = in.readString();
		this.date = in.readString();
		this.horario = in.readString();
		this.category = in.readString();
		this.title = in.readString();
		
		events = new ArrayList<LiveEvent>();
		lutadores = new ArrayList<Lutador>();
		// events must be read before lutadores because writeToParcel writes them in that order;
		// swapping either side would fill each list with the other list's objects.
		in.readList(events, LiveEvent.class.getClassLoader());
		in.readList(lutadores, Lutador.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.status);
		dest.writeString(this.link);
		dest.writeString(this.date);
		dest.writeString(this.horario);
		dest.writeString(this.category);
		dest.writeString(this.title);
		dest.writeList(events);
		dest.writeList(lutadores);
	}

	/**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<Live> CREATOR = new Parcelable.Creator<Live>() {
       public Live createFromParcel(Parcel in) {
           return new Live(in);
       }
 
       public Live[] newArray(int size) {
           return new Live[size];
       }
    };
}
