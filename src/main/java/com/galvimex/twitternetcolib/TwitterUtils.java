/*
 * Keeps the signed-in account's OAuth token, token secret and screen name in the default shared
 * preferences, and builds OAuth 1.0a HMAC-SHA1 Authorization headers for requests.
 * authorizationHeader gathers the oauth_ fields and merges them with the request parameters. It
 * then percent-encodes and sorts them into a signature base string, signs that with the consumer
 * secret and token secret, and writes the header. encode is the one encoder used at every step,
 * and decodeForm parses form-encoded text such as a token reply.
 */
package com.galvimex.twitternetcolib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.galvimex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed-in Twitter account, kept in the default preferences (OAuth token, token secret and
 * screen name), and the OAuth 1.0a signature of the requests made for it.
 */
public class TwitterUtils {

    public static final String PREF_TOKEN = "twitter_oauth_token";
    public static final String PREF_TOKEN_SECRET = "twitter_oauth_token_secret";
    public static final String PREF_SCREEN_NAME = "twitter_screen_name";

    private static final String UTF_8 = "UTF-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isAuthenticated(Context context) {
        return isAuthenticated(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Signed in only when both the token and the secret are non-empty; the screen name plays no
     * part.
     */
    public static boolean isAuthenticated(SharedPreferences prefs) {
        return !TextUtils.isEmpty(prefs.getString(PREF_TOKEN, null))
                && !TextUtils.isEmpty(prefs.getString(PREF_TOKEN_SECRET, null));
    }

    /**
     * commit() writes synchronously, so isAuthenticated sees the new values as soon as this
     * returns.
     */
    public static void saveLogin(Context context, String token, String tokenSecret, String screenName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TOKEN, token)
                .putString(PREF_TOKEN_SECRET, tokenSecret).putString(PREF_SCREEN_NAME, screenName).commit();
    }

    public static void saveScreenName(Context context, String screenName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SCREEN_NAME, screenName).commit();
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        return Utils.showProgressDialog(context);
    }

    /**
     * The Authorization header of a request signed with the app's consumer key and, when given,
     * the token and its secret. params are the query and form parameters of the request, plus any
     * oauth_ parameter to send (oauth_callback, oauth_verifier).
     */
    public static String authorizationHeader(Context context, String method, String url, Map<String, String> params,
            String token, String tokenSecret) {
        TreeMap<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", context.getString(R.string.twitter_consumer_key));
        // A random 64-bit nonce in hex, so two requests made in the same second still differ.
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // Seconds since the epoch, as OAuth timestamps are.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");
        // With a null token, oauth_token is neither signed nor sent.
        if (token != null)
            oauth.put("oauth_token", token);
        List<String> pairs = new ArrayList<String>();
        // The TreeMap starts from a copy, so params itself is left unchanged; an oauth field
        // overwrites a request parameter with the same key.
        TreeMap<String, String> all = new TreeMap<String, String>(params);
        all.putAll(oauth);
        for (Map.Entry<String, String> e : all.entrySet())
            pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        // Pairs are sorted after encoding, so the order follows the encoded text; for example
        // "a%20b=x" sorts before "ab=x" because '%' is below 'b'.
        Collections.sort(pairs);
        // The query string is cut from the url in the base string, because its parameters must
        // come in through params; for example ".../home_timeline.json?count=20" is signed as
        // ".../home_timeline.json".
        int query = url.indexOf('?');
        String base = method + "&" + encode(query < 0 ? url : url.substring(0, query)) + "&"
                + encode(TextUtils.join("&", pairs));
        // The signing key is the encoded consumer secret, then '&', then the encoded token secret
        // or nothing, so before a token exists the key ends with '&'.
        String key = encode(context.getString(R.string.twitter_consumer_secret)) + "&"
                + (tokenSecret == null ? "" : encode(tokenSecret));
        oauth.put("oauth_signature", hmacSha1(key, base));
        // oauth_ parameters given in params, such as oauth_callback, go into the header only after
        // signing; they were already signed as part of the merged map.
        for (Map.Entry<String, String> e : params.entrySet())
            if (e.getKey().startsWith("oauth_"))
                oauth.put(e.getKey(), e.getValue());
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            // A length of 6 is just "OAuth ", so the separator goes before every field but the
            // first.
            if (header.length() > 6)
                header.append(", ");
            header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    /** The parameters of a query string or form body, decoded. */
    public static Map<String, String> decodeForm(String form) {
        // Sorted by decoded name. A null form gives an empty map, and a repeated name keeps its
        // last value. A piece with no '=' or with an empty name (eq is 0) is skipped.
        Map<String, String> values = new TreeMap<String, String>();
        if (form == null)
            return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** RFC 3986 percent-encoding, as OAuth asks. */
    public static String encode(String value) {
        try {
            // URLEncoder does form encoding, so its output is adjusted to RFC 3986: a space
            // becomes %20 rather than +, * becomes %2A, and ~ stays literal; "a b*~" comes out of
            // URLEncoder as "a+b*%7E" and is returned as "a%20b%2A~".
            return URLEncoder.encode(value, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any failure in setting up the Mac becomes an IllegalStateException; the digest is Base64
     * without line breaks, so it fits in a single header value.
     */
    private static String hmacSha1(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
