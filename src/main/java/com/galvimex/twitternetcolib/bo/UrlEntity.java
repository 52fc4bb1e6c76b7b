/*
 * Holds one link of a tweet's text as its short, expanded and display urls, read from JSON or a
 * Parcel; MediaEntity extends it and writes its own fields after these.
 */
package com.galvimex.twitternetcolib.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

/** A link in a tweet's text: the short url, the full one and the one to display. */
public class UrlEntity implements Parcelable {

    public final String url;
    public final String expanded_url;
    public final String display_url;

    public UrlEntity(JSONObject json) {
        this.url = DataUtil.manageString(json, "url");
        this.expanded_url = DataUtil.manageString(json, "expanded_url");
        this.display_url = DataUtil.manageString(json, "display_url");
    }

    public UrlEntity(Parcel in) {
        // Reads the three strings in the order writeToParcel writes them; MediaEntity's Parcel
        // constructor calls this first and then reads its own two.
        this.url = in.readString();
        this.expanded_url = in.readString();
        this.display_url = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, as no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(expanded_url);
        dest.writeString(display_url);
    }

    public static final Parcelable.Creator<UrlEntity> CREATOR = new Parcelable.Creator<UrlEntity>() {
        public UrlEntity createFromParcel(Parcel in) {
            return new UrlEntity(in);
        }

        public UrlEntity[] newArray(int size) {
            return new UrlEntity[size];
        }
    };
}
