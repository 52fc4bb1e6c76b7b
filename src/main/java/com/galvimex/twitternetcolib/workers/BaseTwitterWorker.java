package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.foxykeep.datadroid.interfaces.BaseWorker;
import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.bo.TwitterUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Twitter API request: signed with OAuth for the signed-in account (unsigned when signed out,
 * which the API answers with its error 215), sent as a GET, or as a POST when the worker has form
 * parameters. The body is parsed whatever the status, so the API's errors reach parseJson.
 */
public abstract class BaseTwitterWorker extends BaseWorker {

    private static final String UTF_8 = "UTF-8";
    private static final int TIMEOUT = 30000;

    public BaseTwitterWorker(Context context) {
        super(context);
    }

    /** The form parameters of a POST request; null sends a GET. */
    protected Map<String, String> getPostParams(Bundle parameters) {
        return null;
    }

    @Override
    public Bundle start(Bundle parameters) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String json = send(mContext, getUrl(parameters), getPostParams(parameters), null,
                    prefs.getString(TwitterUtils.PREF_TOKEN, null), prefs.getString(TwitterUtils.PREF_TOKEN_SECRET, null));
            Bundle result = parseJson(json, parameters);
            if (result != null) {
                result.putString("json", json);
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends a request and returns its body. It is signed when a token or oauth_ parameters are
     * given; oauth_ parameters go in the Authorization header only.
     */
    public static String send(Context context, String url, Map<String, String> form, Map<String, String> oauth,
            String token, String tokenSecret) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        String method = form == null ? "GET" : "POST";
        if (token != null || oauth != null) {
            int query = url.indexOf('?');
            Map<String, String> signed = new TreeMap<String, String>(
                    TwitterUtils.decodeForm(query < 0 ? null : url.substring(query + 1)));
            if (form != null)
                signed.putAll(form);
            if (oauth != null)
                signed.putAll(oauth);
            connection.setRequestProperty("Authorization",
                    TwitterUtils.authorizationHeader(context, method, url, signed, token, tokenSecret));
        }
        try {
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (body.length() > 0)
                        body.append('&');
                    body.append(TwitterUtils.encode(e.getKey())).append('=').append(TwitterUtils.encode(e.getValue()));
                }
                connection.setDoOutput(true);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(UTF_8));
                out.close();
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1;)
                bytes.write(buffer, 0, n);
            return bytes.toString(UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** "result" true with the tweet the API answered under "status", or false for an error. */
    protected static Bundle statusResult(String json) {
        Bundle result = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            result.putParcelable("status", new TwitterUpdate(object));
            result.putBoolean("result", true);
        } catch (JSONException e) {
            result.putBoolean("result", false);
        }
        return result;
    }

    /** "result" true with the account the API answered under "user", or false for an error. */
    protected static Bundle userResult(String json) {
        Bundle result = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            boolean valid = object.has("screen_name");
            if (valid)
                result.putParcelable("user", new TwitterUser(object));
            result.putBoolean("result", valid);
        } catch (JSONException e) {
            result.putBoolean("result", false);
        }
        return result;
    }

    protected static Map<String, String> form(String key, String value) {
        Map<String, String> form = new TreeMap<String, String>();
        if (key != null)
            form.put(key, value);
        return form;
    }
}
