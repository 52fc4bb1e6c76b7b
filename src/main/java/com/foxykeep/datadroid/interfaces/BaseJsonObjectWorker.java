/*
 * Adapts BaseWorker's string parsing hook so that subclasses receive a parsed JSONObject, while
 * still supplying the URL to call.
 */
package com.foxykeep.datadroid.interfaces;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker to call a webservice and parse the
 * {@link org.json.JSONObject} response.
 */
public abstract class BaseJsonObjectWorker extends BaseWorker {

    public BaseJsonObjectWorker(Context context) {
        super(context);
    }

    public abstract String getUrl(Bundle parameters);

    public abstract Bundle parseJson(JSONObject json, Bundle parameters);

    @Override
    public Bundle parseJson(String json, Bundle parameters) {
        // Malformed JSON yields null, which BaseWorker.start returns as a failed call without
        // storing the raw text.
        try {
            return parseJson(new JSONObject(json), parameters);
        } catch (JSONException e) {
            return null;
        }
    }
}
