/*
 * Holds an account's id, names and profile image address, read from API JSON through DataUtil or
 * from a Parcel in the order writeToParcel writes them.
 */
package com.galvimex.twitternetcolib.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

/** A Twitter account as the API describes it. */
public class TwitterUser implements Parcelable {

    public final long id;
    public final String name;
    public final String screen_name;
    public final String profile_image_url;

    public TwitterUser(JSONObject json) {
        // Read through DataUtil's manage helpers rather than getLong or getString, so this
        // constructor declares no JSONException, unlike TwitterUpdate's.
        this.id = DataUtil.manageLong(json, "id");
        this.name = DataUtil.manageString(json, "name");
        this.screen_name = DataUtil.manageString(json, "screen_name");
        this.profile_image_url = DataUtil.manageString(json, "profile_image_url");
    }

    public TwitterUser(Parcel in) {
        // The order must match writeToParcel: id, name, screen_name, then profile_image_url;
        // changing one side alone misreads every later field.
        this.id = in.readLong();
        this.name = in.readString();
        this.screen_name = in.readString();
        this.profile_image_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(screen_name);
        dest.writeString(profile_image_url);
    }

    public static final Parcelable.Creator<TwitterUser> CREATOR = new Parcelable.Creator<TwitterUser>() {
        public TwitterUser createFromParcel(Parcel in) {
            return new TwitterUser(in);
        }

        public TwitterUser[] newArray(int size) {
            return new TwitterUser[size];
        }
    };
}
