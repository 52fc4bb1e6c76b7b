/*
 * Holds one minute-by-minute entry of a live coverage item, read from JSON into seven string
 * fields: title, time, text, link, video and two image sizes. Live builds a list of these from its
 * "minuto-a-minuto" array and carries them inside that list when it is parceled.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

/**
 * BO for a Live event
 */
public class LiveEvent implements Parcelable {
	
	// JSON CONSTANT
	private static final String NAME = "titulo";
	/**
	 * HORARIO maps to the "data" key, so horario holds whatever that key carries, kept as a
	 * string.
	 */
	private static final String HORARIO = "data";
	private static final String TEXT = "texto";
	private static final String LINK = "link";
	/**
	 * img and big_img are filled independently from these two separate keys.
	 */
	private static final String IMG = "imagem";
	private static final String BIGIMG = "imagem615x300";
	private static final String VIDEO = "video";
	

	// VARIABLES
	 public final String name;
	 public final String horario;
	 public final String text;
	 public final String link;
	 public final String video;
	 public final String big_img;
	 public final String img;

	
	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public LiveEvent(JSONObject json) {
		this.name = DataUtil.manageString(json, NAME);
		this.horario = DataUtil.manageString(json, HORARIO);
		this.text = DataUtil.manageString(json, TEXT);
		this.link = DataUtil.manageString(json, LINK);
		this.video = DataUtil.manageString(json, VIDEO);
		this.big_img = DataUtil.manageString(json, BIGIMG);
		this.img = DataUtil.manageString(json, IMG);
		
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public LiveEvent(Parcel in) {
		// The field order here is name, horario, text, link, video, big_img, img. writeToParcel
		// uses the same order, which differs from the order of the constants, so a new field must
		// be added at the same position in both methods.
		this.name = in.readString();
		this.horario = in.readString();
		this.text = in.readString();
		this.link = in.readString();
		this.video = in.readString();
		this.big_img = in.readString();
		this.img = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.horario);
		dest.writeString(this.text);
		dest.writeString(this.link);
		dest.writeString(this.video);
		dest.writeString(this.big_img);
		dest.writeString(this.img);	
	}

	/**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<LiveEvent> CREATOR = new Parcelable.Creator<LiveEvent>() {
       public LiveEvent createFromParcel(Parcel in) {
           return new LiveEvent(in);
       }
 
       public LiveEvent[] newArray(int size) {
           return new LiveEvent[size];
       }
    };
}
