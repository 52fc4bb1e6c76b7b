/*
 * Holds the remote app-version settings: a remote block switch with its message, a required
 * minimum version, and the latest available update with a repeat value. The JSON constructor reads
 * the nested objects "remote_block", "required_version" and "last_update" in that order inside one
 * try. compareAppVersion is a static helper that tells whether one dotted version string is newer
 * than another. Instances also travel in a Parcel, with reads and writes kept in the same field
 * order.
 */
package br.com.obnelia.mma.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.foxykeep.datadroid.helpers.DataUtil;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionConf implements Parcelable {

	// ==============================================================================================
	// Constants
	// ==============================================================================================

	private static final String POINT = ".";
	private final String REMOTE_BLOCK = "remote_block";
	private final String REQUIRED_VERSION = "required_version";
	private final String LAST_UPDATE = "last_update";
	private final String TITLE = "title";
	private final String DESCRIPTION = "description";
	private final String URL = "url";
	private final String VERSION = "version";
	private final String ENABLED = "enabled";
	private final String REPEAT = "repeat";
	

	// ==============================================================================================
	// Variables
	// ==============================================================================================
	public String blocked_title;
	public String blocked_description;
	public boolean blocked_enabled;
	public String requiredVersion_version;
	public String requiredVersion_title;
	public String requiredVersion_description;
	public String requiredVersion_url;
	public String update_version;
	public String update_title;
	public String update_description;
	public String update_url;
	public int update_repeat_time;

	// ==============================================================================================
	// Constructor
	// ==============================================================================================
	public AppVersionConf(JSONObject json) {
		// getJSONObject throws JSONException when a nested object is missing, and the single catch
		// means parsing stops at that point. For example, JSON without "required_version" sets the
		// three blocked_ fields but leaves every requiredVersion_ and update_ field null and
		// update_repeat_time 0.
		try {
			final JSONObject remote_block = json.getJSONObject(REMOTE_BLOCK);
			this.blocked_title = DataUtil.manageString(remote_block, TITLE);
			this.blocked_description = DataUtil.manageString(remote_block, DESCRIPTION);
			this.blocked_enabled = DataUtil.manageBoolean(remote_block, false, ENABLED);
			
			final JSONObject requiredVersion = json.getJSONObject(REQUIRED_VERSION);
			this.requiredVersion_version = DataUtil.manageString(requiredVersion, VERSION); 
			this.requiredVersion_title = DataUtil.manageString(requiredVersion, TITLE); 
			this.requiredVersion_description = DataUtil.manageString(requiredVersion, DESCRIPTION);
			this.requiredVersion_url = DataUtil.manageString(requiredVersion, URL);
		
			final JSONObject update = json.getJSONObject(LAST_UPDATE);
			this.update_version = DataUtil.manageString(update, VERSION);
			this.update_title = DataUtil.manageString(update, TITLE);
			this.update_description = DataUtil.manageString(update, DESCRIPTION);
			this.update_url = DataUtil.manageString(update, URL);
			this.update_repeat_time = DataUtil.manageInt(update, REPEAT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when tocompare is newer than actual. Parts are compared as integers from
	 * left to right, and the first part that differs decides. With actual "1.2.3" and tocompare
	 * "1.10.0", the first parts are equal and then 10 is greater than 2, so the result is true,
	 * which a plain string compare would get wrong. When either string runs out of parts first the
	 * loop ends with false, so "1.2" against "1.2.1" gives false, as do equal versions.
	 */
	public static boolean compareAppVersion(final String actual, final String tocompare){
		boolean result = false;
		
		final StringTokenizer s_actual = new StringTokenizer(actual, POINT);
		final StringTokenizer s_tocompare = new StringTokenizer(tocompare, POINT);
		
		while (s_actual.hasMoreTokens() && s_tocompare.hasMoreTokens()) {
			// Integer.valueOf throws NumberFormatException for a part that is not a whole number,
			// and it is not caught here.
			final int part_tocompare = Integer.valueOf(s_tocompare.nextToken());
			final int part_actual = Integer.valueOf(s_actual.nextToken());
			if( part_tocompare > part_actual ){		
				result = true;
				return result;
			}
			// a lower part decides that tocompare is not newer
			if( part_tocompare < part_actual ){
				return result;
			}
		}	
		
		return result;
	}
	
	
	// ==============================================================================================
	// Parcelable methods
	// ==============================================================================================
	public AppVersionConf(Parcel in) {
		this.blocked_title = in.readString();
		this.blocked_description = in.readString();
		// The boolean travels as an int: it is written as 1 or 0 and read back as true for any
		// nonzero value.
		this.blocked_enabled = in.readInt() != 0;
		
		this.requiredVersion_version = in.readString(); 
		this.requiredVersion_title = in.readString(); 
		this.requiredVersion_description = in.readString();
		this.requiredVersion_url = in.readString();
	
		this.update_version = in.readString();
		this.update_title = in.readString();
		this.update_description = in.readString();
		this.update_url = in.readString();
		// This must stay the last read because writeToParcel ends with update_repeat_time.
		this.update_repeat_time = in.readInt();
	}

	 public void writeToParcel(Parcel dest, int flags) {
		 	dest.writeString(this.blocked_title);
			dest.writeString(this.blocked_description);
			dest.writeInt(this.blocked_enabled ? 1 : 0);
			
			dest.writeString(this.requiredVersion_version);
			dest.writeString(this.requiredVersion_title);
			dest.writeString(this.requiredVersion_description);
			dest.writeString(this.requiredVersion_url);
		
			dest.writeString(this.update_version);
			dest.writeString(this.update_title);
			dest.writeString(this.update_description);
			dest.writeString(this.update_url);
			dest.writeInt(this.update_repeat_time);
	 }

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppVersionConf> CREATOR = new Parcelable.Creator<AppVersionConf>() {
		public AppVersionConf createFromParcel(Parcel in) {
			return new AppVersionConf(in);
		}

		public AppVersionConf[] newArray(int size) {
			return new AppVersionConf[size];
		}
	};

}
