/*
 * Base for workers that POST form fields to a URL chosen by a subclass and turn the response text
 * into a Bundle. start collects the subclass's fields, adds fields describing the device and the
 * app, sends them through DataUtil, and hands the reply to the subclass's parseJson.
 */
package com.foxykeep.datadroid.interfaces;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.foxykeep.datadroid.helpers.CommunicationHelper;
import com.foxykeep.datadroid.helpers.DataUtil;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public abstract class BasePostWorker {

	protected Context mContext;
		
	public BasePostWorker(Context context) {
		mContext = context;
	}
	
	public abstract String getUrl(Bundle parameters);
	public abstract Bundle parseJson(String json, Bundle parameters);
	/**
	 * The list must be mutable, because start appends five more fields to it after the subclass's
	 * own fields.
	 */
	public abstract List<NameValuePair> getParams(Bundle parameters);
	
	//PARAMS
	private static final String APPS_LANG = "Apps_lang[apps_lng_iso2]";
	
	/**
	 * These are form field names written in bracketed key syntax. Under them, together with
	 * APPS_LANG, start sends the default-locale language, the SDK level, the model, the ANDROID_ID
	 * and the package name.
	 */
	private static final String DATA_DEVICE_VERSION = "data[Devices][version]";
	private static final String DATA_DEVICE_MODEL = "data[Devices][model]";
	private static final String DATA_DEVICE_U_KEY = "data[Devices][u_key]";
	private static final String DATA_APPLIS_KEY = "data[Applis][u_key]";
	
	
	
	public static String getUUID(Context context) {

		return Settings.Secure.getString(
			context.getContentResolver(), 
			Settings.Secure.ANDROID_ID);

	}
	
	/**
	 * Returns null when the POST throws ClientProtocolException or ApiException, or when parseJson
	 * returns null. Other runtime exceptions, such as one from getParams returning a fixed-size
	 * list, propagate to the caller.
	 */
	public Bundle start(Bundle parameters) {
		try {
			String urlToBeCalled = getUrl(parameters);
			List<NameValuePair>params = getParams(parameters);
			params.add(new BasicNameValuePair(APPS_LANG, Locale.getDefault().getLanguage()));
			params.add(new BasicNameValuePair(DATA_DEVICE_VERSION, String.valueOf(Build.VERSION.SDK_INT)));
			params.add(new BasicNameValuePair(DATA_DEVICE_MODEL, Build.MODEL));
			params.add(new BasicNameValuePair(DATA_DEVICE_U_KEY, getUUID(mContext)));
			params.add(new BasicNameValuePair(DATA_APPLIS_KEY, mContext.getPackageName()));
			String json = DataUtil.getStringFromPostUrl(mContext, urlToBeCalled, params); 
			Bundle returnedBundle = parseJson(json, parameters);
			if (returnedBundle != null) {
				// The raw reply travels under the key "json", so callers can read it again without
				// a second request.
				returnedBundle.putString("json", json); // Adds json data into bundle
			}
			return returnedBundle;
		} catch (ClientProtocolException e) {
		} catch (CommunicationHelper.ApiException e) {
		}

		return null;
	}
}
