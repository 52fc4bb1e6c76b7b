/*
 * Holds one album entry read from a JSON object: id, title, subject, two timestamps, the content
 * text, two links from a nested "link" object and image details from a nested "image" object. An
 * instance is built either from JSON or from a Parcel. writeToParcel writes the fields in exactly
 * the order the Parcel constructor reads them back, so both methods must change together whenever
 * a field is added or moved.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

public class Album implements Parcelable {

	// JSON CONSTANT
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String SUBJECT = "subject";
	private static final String PUBLISHED = "published";
	private static final String UPDATED = "updated";
	private static final String LINK = "link";
	private static final String LINK_ALTER = "alternative";
	private static final String LINK_SELF = "self";
	private static final String IMG = "image";
	private static final String IMAGE_SRC = "src";
	private static final String IMAGE_SRC_ALT = "src615x300";
	private static final String IMAGE_DESC = "description";
	private static final String AUTHOR = "author";
	
	
	private static final String CONTENT = "content";
	
	// VARIABLES
	public final String id;
	public final String title;
	public final String subject;
	/**
	 * published and updated are read with manageLong and kept as plain long numbers; the code does
	 * no conversion on them.
	 */
	public final long published;
	public final long updated;
	public final String link_alter;
	public final String link_self;
	public final String image_src;
	public final String image_src_alt;
	public final String image_desc;
	public final String image_author;
	public final String content;
	
	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public Album(JSONObject json) {
		// get all data from JSON
		this.id = DataUtil.manageString(json, ID);
		this.title = DataUtil.manageString(json, TITLE);
		this.subject = DataUtil.manageString(json, SUBJECT);
		this.published = DataUtil.manageLong(json, PUBLISHED);
		this.updated = DataUtil.manageLong(json, UPDATED);
		
		// manage content
		this.content = DataUtil.manageString(json, CONTENT);
		
		// Manage link object
		final JSONObject link = json.optJSONObject(LINK);
		this.link_alter = DataUtil.manageString(link, LINK_ALTER);
		this.link_self = DataUtil.manageString(link, LINK_SELF);
		
		// get image info
		final JSONObject img = json.optJSONObject(IMG);
		this.image_src = DataUtil.manageString(img, IMAGE_SRC);
		this.image_src_alt = DataUtil.manageString(img, IMAGE_SRC_ALT);
		this.image_desc = DataUtil.manageString(img, IMAGE_DESC);
		this.image_author = DataUtil.manageString(img, AUTHOR);
		
	}
	
	/**
	 * Reads in the same sequence writeToParcel writes: id, title, subject, the two longs, the two
	 * links, the four image fields and then content. Content comes last here even though the JSON
	 * constructor reads it earlier.
	 */
	public Album(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.subject = in.readString();
		this.published = in.readLong();
		this.updated = in.readLong();
		this.link_alter = in.readString();
		this.link_self = in.readString();
		this.image_src = in.readString();
		this.image_src_alt = in.readString();
		this.image_desc = in.readString();
		this.image_author = in.readString();
		this.content = in.readString();
	}

	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(title);
		parcel.writeString(subject);
		parcel.writeLong(published);
		parcel.writeLong(updated);
		parcel.writeString(link_alter);
		parcel.writeString(link_self);
		parcel.writeString(image_src);
		parcel.writeString(image_src_alt);
		parcel.writeString(image_desc);
		parcel.writeString(image_author);
		parcel.writeString(content);
	}

	/**
	 * This field is needed for Android to be able to create new objects,
	 * individually or as arrays.
	 */
	public static final Creator<Album> CREATOR = new Creator<Album>() {
		public Album createFromParcel(Parcel parcel) {
			return new Album(parcel);
		}

		// Only allocates an array of the given size with every slot null; the framework fills it.
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
