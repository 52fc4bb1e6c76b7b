/*
 * Model of one album photo, built from a JSON object or from a Parcel so it can travel in Intents
 * and Bundles. The image URL is required: getString throws JSONException when it is missing, and
 * the constructor passes that on. The caption goes through DataUtil.manageString.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable model of one photo of an album: the image URL and its caption.
 */
public class Photo implements Parcelable {

	private static final String PHOTO = "photo";
	private static final String LEGEND = "legend";

	public final String photo;
	public final String legend;

	public Photo(JSONObject json) throws JSONException {
		this.photo = json.getString(PHOTO);
		this.legend = DataUtil.manageString(json, LEGEND);
	}

	/**
	 * Reads photo then legend, the order writeToParcel writes them; changing one order without the
	 * other swaps the two fields.
	 */
	public Photo(Parcel in) {
		this.photo = in.readString();
		this.legend = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.photo);
		dest.writeString(this.legend);
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
