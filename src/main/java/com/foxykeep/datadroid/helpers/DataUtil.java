package com.foxykeep.datadroid.helpers;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtil {

	public static final String NULL_STRING = "null";

	/**
	 * Returns a {@link JSONObject} from a {@link HttpResponse}.
	 * 
	 * @param response
	 *            the {@link HttpResponse}
	 * @param context
	 *            any context can help to find the name of the application
	 */
	public static JSONObject getJSONObject(final HttpResponse response,
			final Context context) {
		return getJSONObject(response, context, false);
	}

	/**
	 * Returns a {@link JSONObject} from a {@link HttpResponse}.
	 * 
	 * @param response
	 *            the {@link HttpResponse}
	 * @param context
	 *            any context can help to find the name of the application
	 */
	public static JSONObject getJSONObject(final HttpResponse response,
			final Context context, final boolean cleanWarnings) {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(getObjectFromHttpResponse(response,
					context, cleanWarnings));
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return jObject;
	}

	/**
	 * Returns a string from a {@link HttpResponse}.
	 * 
	 * @param response
	 *            the {@link HttpResponse}
	 * @param context
	 *            any context can help to find the name of the application
	 */
	public static String getObjectFromHttpResponse(
			final HttpResponse response, final Context context) {
		return getObjectFromHttpResponse(response, context, false);
	}

	/**
	 * Returns a string from a {@link HttpResponse}.
	 * 
	 * @param response
	 *            the {@link HttpResponse}
	 * @param context
	 *            any context can help to find the name of the application
	 */
	public static String getObjectFromHttpResponse(
			final HttpResponse response, final Context context,
			final boolean cleanWarnings) {
		String str = null;
		final int responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == HttpStatus.SC_OK) {
			// Do normal processing
			try {
				str = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (cleanWarnings)
					str = cleanDebug(str);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			// Handle bad error codes
			try {
				str = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (cleanWarnings)
					str = cleanDebug(str);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			Log.e(context.getClass().getName(), "Bad response code: "
					+ response.getStatusLine().getStatusCode());
		}
		return str;
	}

	/**
	 * Remove everything that is not json.
	 */
	private static String cleanDebug(String page) {
		// clean html;
		int index = page.indexOf("{");
		if (index > 0)
			page = page.substring(index);

		index = page.lastIndexOf("<!-- Cached Render Time");
		if (index >= 0)
			page = page.substring(0, index);

		index = page.indexOf("/*<table");
		if (index >= 0)
			page = page.substring(0, index);
		return page;
	}

	/**
	 * Returns a {@link JSONArray} from a {@link HttpResponse}.
	 * 
	 * @param response
	 *            the {@link HttpResponse}
	 * @param context
	 *            any context can help to find the name of the application
	 */
	public static JSONArray getJSONArray(final HttpResponse response,
			final Context context) {

		JSONArray array = null;
		try {
			array = new JSONArray(getObjectFromHttpResponse(response, context));
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return array;
	}

	/**
	 * Returns a {@link JSONObject} from a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 */
	public static JSONObject getJSONObjectFromUrl(final Context context,
			final String url) throws ClientProtocolException,
			CommunicationHelper.ApiException {

		return getJSONObject(CommunicationHelper.getInstance(context)
				.getUrlContent(url), context);
	}

	/**
	 * Returns a {@link JSONArray} from a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 */
	public static JSONArray getJSONArrayFromUrl(final Context context,
			final String url) throws ClientProtocolException,
			CommunicationHelper.ApiException {

		return getJSONArray(CommunicationHelper.getInstance(context)
				.getUrlContent(url), context);
	}

	/**
	 * Returns a {@link String} from a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 */
	public static String getStringFromUrl(final Context context, final String url)
			throws ClientProtocolException, CommunicationHelper.ApiException {

		return getObjectFromHttpResponse(CommunicationHelper.getInstance(
				context).getUrlContent(url), context);
	}

	/**
	 * Returns a {@link String} from a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 */
	public static String getStringFromUrl(final Context context, final String url,
			final boolean cleanWarnings) throws ClientProtocolException,
			CommunicationHelper.ApiException {

		return getObjectFromHttpResponse(CommunicationHelper.getInstance(
				context).getUrlContent(url), context, cleanWarnings);
	}

	/**
	 * Returns a {@link String} from a POST request to a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 * @param nameValuePairs
	 */
	public static String getStringFromPostUrl(final Context context, final String url,
			List<NameValuePair> nameValuePairs) throws ClientProtocolException,
			CommunicationHelper.ApiException {

		return getObjectFromHttpResponse(CommunicationHelper.getInstance(
				context).getPostUrlContent(url, nameValuePairs), context);
	}

	/**
	 * Returns a {@link String} from a POST request to a URL.
	 * 
	 * @param context
	 *            the {@link Context}
	 * @param url
	 * @param nameValuePairs
	 */
	public static String getStringFromPostUrl(final Context context, final String url,
			List<NameValuePair> nameValuePairs, boolean cleanWarnings)
			throws ClientProtocolException, CommunicationHelper.ApiException {

		return getObjectFromHttpResponse(CommunicationHelper.getInstance(
				context).getPostUrlContent(url, nameValuePairs), context,
				cleanWarnings);
	}

	/**
	 * Returns a {@link String}.
	 */
	public static String manageString(final JSONObject jObject, final String str) {
		try {
			final String value = jObject.getString(str);

			if (!value.equalsIgnoreCase(NULL_STRING)) {
				return value;
			}
		} catch (final Exception e) {
		}
		return null;
	}

	/**
	 * Returns a {@link String} from sub fields.
	 */
	public static String manageString(final JSONObject jObject,
			final String... fields) {
		try {
			JSONObject currentJObject = jObject;
			int i = 0;
			for (final String field : fields) {
				if (i == fields.length - 1) {
					return manageString(currentJObject, field);
				}

				currentJObject = currentJObject.getJSONObject(field);
				i++;
			}
		} catch (final Exception e) {
		}
		return null;
	}

	/**
	 * Returns an {@link Integer}.
	 */
	public static int manageInt(final JSONObject jObject, final String str) {
		return manageInt(jObject, str, -1);
	}

	/**
	 * Returns an {@link Integer} from sub fields.
	 */
	public static int manageInt(final JSONObject jObject, final String... str) {
		return manageInt(jObject, -1, str);
	}

	/**
	 * Returns an {@link Integer}.
	 */
	public static int manageInt(final JSONObject jObject, final String str,
			final int defaultValue) {
		int value = defaultValue;
		try {
			value = jObject.getInt(str);
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Returns an {@link Integer} from sub fields.
	 */
	public static int manageInt(final JSONObject jObject, final int defaultValue,
			final String... str) {

		try {
			JSONObject currentJObject = jObject;
			int i = 0;
			for (final String object : str) {
				if (i == str.length - 1) {
					return manageInt(currentJObject, object, defaultValue);
				}

				currentJObject = currentJObject.getJSONObject(object);
				i++;
			}
		} catch (final Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Returns a {@link Long}.
	 */
	public static long manageLong(final JSONObject jObject, final String str) {
		long value = -1;
		try {
			value = jObject.getLong(str);
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Returns a {@link Long} from sub fields.
	 */
	public static long manageLong(final JSONObject jObject, final String... str) {

		try {
			JSONObject currentJObject = jObject;
			int i = 0;
			for (final String object : str) {
				if (i == str.length - 1) {
					return manageLong(currentJObject, object);
				}

				currentJObject = currentJObject.getJSONObject(object);
				i++;
			}
		} catch (final Exception e) {
		}
		return -1;
	}

	/**
	 * Returns a {@link Double}.
	 */
	public static double manageDouble(final JSONObject jObject, final String str) {
		double value = -1;
		try {
			value = jObject.getDouble(str);
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Returns a {@link Double} from sub fields.
	 */
	public static double manageDouble(final JSONObject jObject, final String... str) {

		try {
			JSONObject currentJObject = jObject;
			int i = 0;
			for (final String object : str) {
				if (i == str.length - 1) {
					return manageDouble(currentJObject, object);
				}

				currentJObject = currentJObject.getJSONObject(object);
				i++;
			}
		} catch (final Exception e) {
		}
		return -1;
	}

	/**
	 * Returns a {@link Boolean}.
	 */
	public static boolean manageBoolean(final JSONObject jObject,
			final String str, final boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = jObject.getBoolean(str);
		} catch (final Exception e) {
		}
		return value;
	}

	/**
	 * Returns a {@link Boolean} from sub fields.
	 */
	public static boolean manageBoolean(final JSONObject jObject,
			final boolean defaultValue, final String... str) {

		try {
			JSONObject currentJObject = jObject;
			int i = 0;
			for (final String object : str) {
				if (i == str.length - 1) {
					return manageBoolean(currentJObject, object, defaultValue);
				}

				currentJObject = currentJObject.getJSONObject(object);
				i++;
			}
		} catch (final Exception e) {
		}
		return defaultValue;
	}

}
