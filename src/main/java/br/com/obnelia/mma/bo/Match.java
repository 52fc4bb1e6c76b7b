/*
 * Holds one fight on an event card: its time, card selection, status, category and the list of
 * fighters taken from the "lutadores" array. Evento builds these from its "lutas" array.
 * writeToParcel writes the long first, then four strings, then the fighter list, and the Parcel
 * constructor reads them in that order.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Match implements Parcelable {
	
	// JSON CONSTANT
	private final String DATETIME = "horario";
	private final String STATUS = "status";
	private final String CARDSELECIONADO = "card-selecionado";
	private final String CATEGORY = "categoria";
	private final String HORARIO = "horario";
	
	
	// VARIABLES
	public final long datetime;
	public final String cardselecionado;
	public final String status;
	public final String horario;
	public final String categoria;
	
	public ArrayList<Lutador> lutadores;
	
	
	
	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public Match(JSONObject json) {
		
		// get all data from JSON
		this.datetime = DataUtil.manageLong(json, DATETIME);
		this.cardselecionado = DataUtil.manageString(json, CARDSELECIONADO);
		this.status = DataUtil.manageString(json, STATUS);
		this.horario = DataUtil.manageString(json, HORARIO);
		this.categoria = DataUtil.manageString(json, CATEGORY);
		
		ArrayList<Lutador> lutadores = new ArrayList<Lutador>();
		Lutador lutador;
		// Without a "lutadores" array optJSONArray returns null, and the match has no fighters.
		JSONArray lutadores_list = json.optJSONArray("lutadores");
		for (int i = 0; lutadores_list != null && i < lutadores_list.length(); i++) {
			
			// The catch is inside the loop, so an entry that is not a JSON object is skipped on
			// its own and the remaining fighters are still added.
			try {
				lutador = new Lutador(lutadores_list.getJSONObject(i));
				lutadores.add(lutador);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		this.lutadores = lutadores;
		
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public Match(Parcel in) {
		// datetime is read first as a long because writeToParcel writes it first; reading it any
		// other way would shift every later field.
		this.datetime = in.readLong();
		this.cardselecionado = in.readString();
		this.status = in.readString();
		this.horario = in.readString();
		this.categoria = in.readString();
		
		lutadores = new ArrayList<Lutador>();
		// Passing Lutador's class loader lets readList find Lutador.CREATOR to rebuild each
		// fighter.
		in.readList(lutadores, Lutador.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.datetime);
		dest.writeString(this.cardselecionado);
		dest.writeString(this.status);
		dest.writeString(this.horario);
		dest.writeString(this.categoria);
		dest.writeList(lutadores);
	}

	/**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
       public Match createFromParcel(Parcel in) {
           return new Match(in);
       }
 
       public Match[] newArray(int size) {
           return new Match[size];
       }
    };
}
