/*
 * Model of the "aps" part of a push message, read from JSON and passed between components as a
 * Parcelable. All four fields, including the id stored under GCMUtil.XID, are read through
 * DataUtil.manageString, and the Parcel form keeps them in a fixed order.
 */
package com.galvimex.andpush;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import org.json.JSONObject;

/**
 * The "aps" object of a push: its text, sound name, type ("msg" for a message) and id.
 */
public class PushAlert implements Parcelable {

    private static final String ALERT = "alert";
    private static final String SOUND = "sound";
    private static final String TYPE = "type";

    public final String alert;
    public final String sound;
    public final String type;
    public final String xid;

    public PushAlert(JSONObject aps) {
        this.alert = DataUtil.manageString(aps, ALERT);
        this.sound = DataUtil.manageString(aps, SOUND);
        this.type = DataUtil.manageString(aps, TYPE);
        this.xid = DataUtil.manageString(aps, GCMUtil.XID);
    }

    /**
     * Reads alert, sound, type, xid in exactly the order writeToParcel writes them; adding a field
     * means changing both in step.
     */
    public PushAlert(Parcel in) {
        this.alert = in.readString();
        this.sound = in.readString();
        this.type = in.readString();
        this.xid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alert);
        dest.writeString(this.sound);
        dest.writeString(this.type);
        dest.writeString(this.xid);
    }

    public static final Parcelable.Creator<PushAlert> CREATOR = new Parcelable.Creator<PushAlert>() {
        public PushAlert createFromParcel(Parcel in) {
            return new PushAlert(in);
        }

        public PushAlert[] newArray(int size) {
            return new PushAlert[size];
        }
    };
}
