/*
 * Holds one event with its name, place, date and next-event flag, plus the list of its Match
 * objects built from the "lutas" array. Both constructors fill matches. writeToParcel and the
 * Parcel constructor use the same order, with the list last.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evento implements Parcelable {

	// JSON CONSTANT
	private static final String NAME = "titulo";
	private static final String PLACE = "cidade";
	private static final String DATE = "data";
	private static final String PROXIMO = "proximo";

	// VARIABLES
	public final String name;
	public final String place;
	public final long date;
	public final boolean isNext;

	/**
	 * This list is public and not final, so callers can replace or change it after construction.
	 */
	public ArrayList<Match> matches;

	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public Evento(JSONObject json) {
		// get all data from JSON
		this.name = DataUtil.manageString(json, NAME);
		this.place = DataUtil.manageString(json, PLACE);
		this.date = DataUtil.manageLong(json, DATE);
		this.isNext = DataUtil.manageBoolean(json, PROXIMO, false);

		// get matches
		ArrayList<Match> matches = new ArrayList<Match>();
		Match match;
		// Without a "lutas" array optJSONArray returns null, and the event has no matches.
		JSONArray matches_list = json.optJSONArray("lutas");
		for (int i = 0; matches_list != null && i < matches_list.length(); i++) {

			// getJSONObject throws when the entry at i is not an object. Because the catch sits
			// inside the loop, only that entry is skipped and later matches are still added.
			try {
				match = new Match(matches_list.getJSONObject(i));
				matches.add(match);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.matches = matches;
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public Evento(Parcel in) {
		this.name = in.readString();
		this.place = in.readString();
		this.date = in.readLong();
		// isNext is written as 1 or 0, so only 1 reads back as true.
		this.isNext = in.readInt() == 1;

		matches = new ArrayList<Match>();
		// Passing Match's class loader lets readList rebuild each entry as a Match through
		// Match.CREATOR.
		in.readList(matches, Match.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.place);
		dest.writeLong(this.date);
		dest.writeInt(this.isNext ? 1 : 0);
		
		//Save matches
		dest.writeList(matches);
	}

	 
	 public static final Parcelable.Creator<Evento> CREATOR = new Parcelable.Creator<Evento>() {
		 public Evento createFromParcel(Parcel in) {
			 return new Evento(in);
		 }	 
		 public Evento[] newArray(int size) {
			 return new Evento[size];
		 }
	 };

}
