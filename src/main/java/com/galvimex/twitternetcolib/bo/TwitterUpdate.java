/*
 * Builds a tweet from the API's JSON, with its author, a nested retweeted tweet when there is one,
 * and its media and link entities. It is carried through a Parcel with the same fields in the same
 * order. The retweet, favorite and count fields stay mutable, so a tweet already shown can be
 * updated in place. isRetweetedByUser combines the retweeted flag and current_user_retweet.
 */
package com.galvimex.twitternetcolib.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tweet. created_at is in ms. The entity lists are null when the tweet has none of that kind.
 * current_user_retweet is the id of the signed-in user's retweet of it, 0 if none.
 */
public class TwitterUpdate implements Parcelable {

    /**
     * Parsed with Locale.US so that the English day and month names match whatever the device's
     * language is.
     */
    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

    public final long id;
    public final String text;
    public final long created_at;
    public final TwitterUser user;
    public final TwitterUpdate retweeted_status;
    public boolean retweeted;
    public boolean favorited;
    public int retweet_count;
    public long current_user_retweet;
    public final List<MediaEntity> media_entities;
    public final List<UrlEntity> url_entities;

    public TwitterUpdate(JSONObject json) throws JSONException {
        // getLong and getJSONObject("user") throw JSONException when the key is missing, so a
        // tweet without an id or a user fails the whole parse; the other fields fall back to
        // defaults.
        this.id = json.getLong("id");
        this.text = DataUtil.manageString(json, "text");
        this.created_at = parseDate(DataUtil.manageString(json, "created_at"));
        this.user = new TwitterUser(json.getJSONObject("user"));
        JSONObject retweeted = json.optJSONObject("retweeted_status");
        // The retweeted tweet is parsed recursively as a full TwitterUpdate.
        this.retweeted_status = retweeted == null ? null : new TwitterUpdate(retweeted);
        this.retweeted = json.optBoolean("retweeted");
        this.favorited = json.optBoolean("favorited");
        this.retweet_count = json.optInt("retweet_count");
        JSONObject mine = json.optJSONObject("current_user_retweet");
        // current_user_retweet is an object of which only the id is kept; 0 when the object is
        // absent.
        this.current_user_retweet = mine == null ? 0 : mine.optLong("id");
        JSONObject entities = json.optJSONObject("entities");
        JSONArray media = entities == null ? null : entities.optJSONArray("media");
        JSONArray urls = entities == null ? null : entities.optJSONArray("urls");
        // An absent or empty array leaves the list null rather than empty, so readers must check
        // for null.
        if (media != null && media.length() > 0) {
            media_entities = new ArrayList<MediaEntity>();
            for (int i = 0; i < media.length(); i++) {
                media_entities.add(new MediaEntity(media.getJSONObject(i)));
            }
        } else {
            media_entities = null;
        }
        if (urls != null && urls.length() > 0) {
            url_entities = new ArrayList<UrlEntity>();
            for (int i = 0; i < urls.length(); i++) {
                url_entities.add(new UrlEntity(urls.getJSONObject(i)));
            }
        } else {
            url_entities = null;
        }
    }

    /**
     * Returns 0 for a missing or unparseable date; a new SimpleDateFormat is made on each call, as
     * that class is not thread-safe.
     */
    private static long parseDate(String date) {
        if (date == null)
            return 0;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** True once the signed-in user has retweeted it. */
    public boolean isRetweetedByUser() {
        return retweeted || current_user_retweet != 0;
    }

    public TwitterUpdate(Parcel in) {
        this.id = in.readLong();
        this.text = in.readString();
        this.created_at = in.readLong();
        this.user = in.readParcelable(TwitterUser.class.getClassLoader());
        this.retweeted_status = in.readParcelable(TwitterUpdate.class.getClassLoader());
        this.retweeted = in.readInt() == 1;
        this.favorited = in.readInt() == 1;
        this.retweet_count = in.readInt();
        this.current_user_retweet = in.readLong();
        // A flag int comes before each list, 1 when the list was present, so a null list comes
        // back as null instead of empty.
        this.media_entities = in.readInt() == 1 ? in.createTypedArrayList(MediaEntity.CREATOR) : null;
        this.url_entities = in.readInt() == 1 ? in.createTypedArrayList(UrlEntity.CREATOR) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeLong(created_at);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(retweeted_status, flags);
        dest.writeInt(retweeted ? 1 : 0);
        dest.writeInt(favorited ? 1 : 0);
        dest.writeInt(retweet_count);
        dest.writeLong(current_user_retweet);
        // The flag is written even for a null list, so the reader always knows whether a typed
        // list follows.
        dest.writeInt(media_entities != null ? 1 : 0);
        if (media_entities != null)
            dest.writeTypedList(media_entities);
        dest.writeInt(url_entities != null ? 1 : 0);
        if (url_entities != null)
            dest.writeTypedList(url_entities);
    }

    public static final Parcelable.Creator<TwitterUpdate> CREATOR = new Parcelable.Creator<TwitterUpdate>() {
        public TwitterUpdate createFromParcel(Parcel in) {
            return new TwitterUpdate(in);
        }

        public TwitterUpdate[] newArray(int size) {
            return new TwitterUpdate[size];
        }
    };
}
