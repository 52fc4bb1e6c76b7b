/*
 * Holds one fighter's profile read from JSON: names, two image sizes with a credit, birth date,
 * height, fight record, titles, specialties, last fight, country, weight, age, envergadura and a
 * winner flag. Every profile value is kept as the string found in the JSON, with no parsing of
 * numbers or dates; only the winner flag becomes a boolean. Match and Live each build lists of
 * these. The Parcel constructor and writeToParcel handle the sixteen strings and then the flag in
 * one fixed order.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

public class Lutador implements Parcelable {
	
	// JSON CONSTANT
	private final String NAME = "nome";
	private final String LASTNAME = "sobrenome";
	private final String IMAGE = "imagem";
	private final String BIGIMAGE = "imagem615x300";
	private final String IMAGECREDIT = "imagem-credito";
	private final String BIRTHDATE = "data-nasc";
	private final String HEIGHT = "altura";
	/**
	 * The fight record comes from two keys, and both counts stay strings, so a caller that needs
	 * numbers has to parse victories and defeats itself.
	 */
	private final String VICTORIES = "cartel-vitorias";
	private final String DEFEATS = "cartel-derrotas";
	private final String TITLES = "titulos";
	private final String SPECIALSKILLS = "especialidades";
	private final String LASTMATCH = "ultima-luta";
	private final String COUNTRY = "pais";
	private final String WEIGHT = "peso";
	private final String AGE = "idade";
	private final String WINNER = "vencedor";
	private final String ENVERGADURA = "envergadura";
	
	
	
	// VARIABLES
	public final String name;
	public final String lastname;
	public final String image;
	public final String bigimage;
	public final String imagecredit;
	public final String birthdate;
	public final String height;
	public final String victories;
	public final String defeats;
	public final String titles;
	public final String specialskills;
	public final String lastmatch;
	public final String country;
	public final String weight;
	public final String age;
	public final String envergadura;
	public final boolean isWinner;
	
	
	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public Lutador(JSONObject json) {
		
		// get all data from JSON
		this.name = DataUtil.manageString(json, NAME);
		this.lastname = DataUtil.manageString(json, LASTNAME);
		this.image = DataUtil.manageString(json, IMAGE);
		this.bigimage = DataUtil.manageString(json, BIGIMAGE);
		this.imagecredit = DataUtil.manageString(json, IMAGECREDIT);
		this.birthdate = DataUtil.manageString(json, BIRTHDATE);
		this.height = DataUtil.manageString(json, HEIGHT);
		this.victories = DataUtil.manageString(json, VICTORIES);
		this.defeats = DataUtil.manageString(json, DEFEATS);
		this.titles = DataUtil.manageString(json, TITLES);
		this.specialskills = DataUtil.manageString(json, SPECIALSKILLS);
		this.lastmatch = DataUtil.manageString(json, LASTMATCH);
		this.country = DataUtil.manageString(json, COUNTRY);
		this.weight = DataUtil.manageString(json, WEIGHT);
		this.age = DataUtil.manageString(json, AGE);
		this.envergadura = DataUtil.manageString(json, ENVERGADURA);
		this.isWinner = DataUtil.manageBoolean(json, WINNER, false);
		
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public Lutador(Parcel in) {
		// Reads sixteen strings in the same order writeToParcel writes them, then the flag; one
		// missed or swapped read shifts every later field.
		this.name = in.readString();
		this.lastname = in.readString();
		this.image = in.readString();
		this.bigimage = in.readString();
		this.imagecredit = in.readString();
		this.birthdate = in.readString();
		this.height = in.readString();
		this.victories = in.readString();
		this.defeats = in.readString();
		this.titles = in.readString();
		this.specialskills = in.readString();
		this.lastmatch = in.readString();
		this.country = in.readString();
		this.weight = in.readString();
		this.age = in.readString();
		this.envergadura = in.readString();
		// Only the value 1 reads back as true, matching the 1 or 0 that writeToParcel writes.
		this.isWinner = in.readInt() == 1;	
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.lastname);
		dest.writeString(this.image);
		dest.writeString(this.bigimage);
		dest.writeString(this.imagecredit);
		dest.writeString(this.birthdate);
		dest.writeString(this.height);
		dest.writeString(this.victories);
		dest.writeString(this.defeats);
		dest.writeString(this.titles);
		dest.writeString(this.specialskills);
		dest.writeString(this.lastmatch);
		dest.writeString(this.country);
		dest.writeString(this.weight);
		dest.writeString(this.age);
		dest.writeString(this.envergadura);
		dest.writeInt(this.isWinner ? 1 : 0); 
	}

	/**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<Lutador> CREATOR = new Parcelable.Creator<Lutador>() {
       public Lutador createFromParcel(Parcel in) {
           return new Lutador(in);
       }
 
       public Lutador[] newArray(int size) {
           return new Lutador[size];
       }
    };
}
