/*
 * A URL entity that also carries the medium's own address and type, read from JSON or from a
 * Parcel; in both the constructor and writeToParcel, these fields follow the UrlEntity ones.
 */
package com.galvimex.twitternetcolib.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

/** A medium attached to a tweet: its link in the text and the address of the medium itself. */
public class MediaEntity extends UrlEntity {

    private static final String PHOTO = "photo";

    public final String media_url;
    public final String type;

    public MediaEntity(JSONObject json) {
        super(json);
        this.media_url = DataUtil.manageString(json, "media_url");
        this.type = DataUtil.manageString(json, "type");
    }

    public MediaEntity(Parcel in) {
        super(in);
        // Read in the order writeToParcel writes, after super has read the url fields: media_url,
        // then type.
        this.media_url = in.readString();
        this.type = in.readString();
    }

    public boolean isPhoto() {
        // Constant-first equals, so a null type is simply not a photo.
        return PHOTO.equals(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(media_url);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {
        public MediaEntity createFromParcel(Parcel in) {
            return new MediaEntity(in);
        }

        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
