/*
 * Holds one news item, built either from a JSON object or from a Parcel, so it can be passed
 * between Android components. The JSON constructor reads the top-level strings and the two long
 * timestamps, then pulls the link URLs from a nested "link" object and the image fields from a
 * nested "image" object. The Parcel constructor and writeToParcel must handle the fields in
 * exactly the same order, and CREATOR uses the Parcel constructor to rebuild instances.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

public class Noticia implements Parcelable{
	
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String SUBJECT = "subject";
	private static final String TYPE = "type";
	private static final String AUTHOR = "author";
	private static final String PUBLISHED = "published";
	private static final String UPDATED = "updated";
	private static final String LINK = "link";
	private static final String LINK_SELF = "self";
	private static final String LINK_ALTER = "alternative";
	private static final String IMG = "image";
	private static final String IMAGE_SRC = "src";
	private static final String IMAGE_DESC = "description";
	private static final String CONTENT = "content";

	/**
	 * All fields are final, so an instance cannot change after either constructor has run.
	 */
	public final String id;
	public final String title;
	public final String type;
	public final String subject;
	public final String author;
	public final long published;
	public final long updated;
	public final String link_alter;
	public final String link_self;
	public final String image_src;
	public final String image_desc;
	public final String image_author;
	public final String content;

	public Noticia(JSONObject json) {
		this.id = DataUtil.manageString(json, ID);
		this.title = DataUtil.manageString(json, TITLE);
		this.type = DataUtil.manageString(json, TYPE);
		this.subject = DataUtil.manageString(json, SUBJECT);
		this.author = DataUtil.manageString(json, AUTHOR);
		this.published = DataUtil.manageLong(json, PUBLISHED);
		this.updated = DataUtil.manageLong(json, UPDATED);
		
		this.content = DataUtil.manageString(json, CONTENT);
		
		// optJSONObject returns null when "link" is absent or not an object, and that null is
		// passed straight to DataUtil.
		final JSONObject link = json.optJSONObject(LINK);
		
		this.link_alter = DataUtil.manageString(link, LINK_ALTER);
		this.link_self = DataUtil.manageString(link, LINK_SELF);
		
		final JSONObject img = json.optJSONObject(IMG);
		
		this.image_src = DataUtil.manageString(img, IMAGE_SRC);
		this.image_desc = DataUtil.manageString(img, IMAGE_DESC);
		// Uses the same "author" key as the top-level author, but reads it from the nested image
		// object.
		this.image_author = DataUtil.manageString(img, AUTHOR);
	}
	
	/**
	 * Must read in the same order writeToParcel writes: five strings, two longs, two link strings,
	 * three image strings, then content last. This differs from the JSON constructor, which sets
	 * content before the nested objects.
	 */
	public Noticia(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.type = in.readString();
		this.subject = in.readString();
		this.author = in.readString();
		this.published = in.readLong();
		this.updated = in.readLong();
		
		this.link_alter = in.readString();
		this.link_self = in.readString();
		
		this.image_src = in.readString();
		this.image_desc = in.readString();
		this.image_author = in.readString();
		
		this.content = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the Parcel layout, so any field added or moved must change both this
		// method and the Parcel constructor.
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.type);
		dest.writeString(this.subject);
		dest.writeString(this.author);
		dest.writeLong(this.published);
		dest.writeLong(this.updated);
		
		dest.writeString(this.link_alter);
		dest.writeString(this.link_self);
		
		dest.writeString(this.image_src);
		dest.writeString(this.image_desc);
		dest.writeString(this.image_author);
		
		dest.writeString(this.content);
	}
	
	/**
	 * Android finds this field by the name CREATOR when it unparcels a Noticia.
	 */
	public static final Parcelable.Creator<Noticia> CREATOR = new Parcelable.Creator<Noticia>() {
		public Noticia createFromParcel(Parcel in) {
			return new Noticia(in);
		}
		public Noticia[] newArray(int size) {
			return new Noticia[size];
	}};
}
