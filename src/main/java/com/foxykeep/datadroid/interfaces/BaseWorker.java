/*
 * Base for workers that fetch the response text of a URL chosen by a subclass through DataUtil and
 * turn it into a Bundle with the subclass's parseJson.
 */
package com.foxykeep.datadroid.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.helpers.CommunicationHelper;
import com.foxykeep.datadroid.helpers.DataUtil;

import org.apache.http.client.ClientProtocolException;

/**
 * Worker to call a webservice and parse the
 * response.
 */
public abstract class BaseWorker {

	protected Context mContext;
		
	public BaseWorker(Context context) {
		mContext = context;
	}
	
	public abstract String getUrl(Bundle parameters);
	public abstract Bundle parseJson(String json, Bundle parameters);
	
	/**
	 * Returns null on ClientProtocolException, on ApiException or when the parse result is null.
	 * Otherwise the parsed bundle also carries the raw response under "json".
	 */
	public Bundle start(Bundle parameters) {
		try {
			String urlToBeCalled = getUrl(parameters);
			String json = DataUtil.getStringFromUrl(mContext, urlToBeCalled, true); 
			Bundle returnedBundle = parseJson(json, parameters);
			if (returnedBundle != null) {
				returnedBundle.putString("json", json); // Adds json data into bundle
			}
			return returnedBundle;
		} catch (ClientProtocolException e) {
		} catch (CommunicationHelper.ApiException e) {
		}

		return null;
	}
}
