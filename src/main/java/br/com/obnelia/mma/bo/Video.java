/*
 * Holds one video entry, built from a flat JSON object or from a Parcel. Unlike Noticia, every
 * field, including the image, is a top-level key, and the only numeric field is the date, read as
 * a long. The Parcel constructor and writeToParcel share one fixed field order, and CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

public class Video implements Parcelable{
	
	private static final String TITLE = "title";
	private static final String DATE = "date";
	private static final String DURATION = "duration";
	private static final String AUTHOR = "author";
	private static final String IMG = "image";
	private static final String LINK = "link";
	/**
	 * The JSON key has a hyphen, while the matching field uses an underscore.
	 */
	private static final String LINK_WEB = "link-web";

	public final String title;
	public final long date;
	public final String duration;
	public final String author;
	public final String image;
	public final String link;
	public final String link_web;

	public Video(JSONObject json) {
		this.title = DataUtil.manageString(json, TITLE);
		this.date = DataUtil.manageLong(json, DATE);
		this.duration = DataUtil.manageString(json, DURATION);
		this.author = DataUtil.manageString(json, AUTHOR);
		// Here the image is a single string under "image", not a nested object as in Noticia.
		this.image = DataUtil.manageString(json, IMG);
		this.link = DataUtil.manageString(json, LINK);
		this.link_web = DataUtil.manageString(json, LINK_WEB);
	}
	
	/**
	 * Order must match writeToParcel: title, the date as a long, then five strings.
	 */
	public Video(Parcel in) {
		this.title = in.readString();
		this.date = in.readLong();
		this.duration = in.readString();
		this.author = in.readString();
		this.image = in.readString();
		this.link = in.readString();
		this.link_web = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order without changing the Parcel constructor would put values into the
		// wrong fields.
		dest.writeString(this.title);
		dest.writeLong(this.date);
		dest.writeString(this.duration);
		dest.writeString(this.author);
		dest.writeString(this.image);
		dest.writeString(this.link);
		dest.writeString(this.link_web);
	}
	
	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel in) {
			return new Video(in);
		}
		public Video[] newArray(int size) {
			return new Video[size];
	}};
}
