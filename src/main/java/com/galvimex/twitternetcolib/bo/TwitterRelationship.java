/*
 * Reads from a JSON account entry its screen name and whether its connections list contains
 * "following", and carries both through a Parcel.
 */
package com.galvimex.twitternetcolib.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** How the signed-in user relates to an account: whether they follow it. */
public class TwitterRelationship implements Parcelable {

    public final String screen_name;
    public final boolean following;

    public TwitterRelationship(JSONObject json) {
        // A null json gives a null screen name and following false rather than an exception.
        this.screen_name = json == null ? null : DataUtil.manageString(json, "screen_name");
        boolean following = false;
        JSONArray connections = json == null ? null : json.optJSONArray("connections");
        for (int i = 0; connections != null && i < connections.length(); i++) {
            // Any "following" entry among the connections sets the flag;
            // ["following","followed_by"] gives true, ["followed_by"] gives false.
            following |= "following".equals(connections.optString(i));
        }
        this.following = following;
    }

    public TwitterRelationship(Parcel in) {
        this.screen_name = in.readString();
        // The boolean crosses the Parcel as an int, 1 for true, matching writeToParcel.
        this.following = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screen_name);
        dest.writeInt(following ? 1 : 0);
    }

    public static final Parcelable.Creator<TwitterRelationship> CREATOR = new Parcelable.Creator<TwitterRelationship>() {
        public TwitterRelationship createFromParcel(Parcel in) {
            return new TwitterRelationship(in);
        }

        public TwitterRelationship[] newArray(int size) {
            return new TwitterRelationship[size];
        }
    };
}
