package com.foxykeep.datadroid.helpers;

import android.content.Context;
import android.os.Build;

import com.foxykeep.datadroid.ssl.EasySSLSocketFactory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpsCommunicationHelper {
	public static final String HTTP = "http";
	public static final String HTTPS = "https";

	protected static final String HTTP_USER_AGENT = "Android/Netco";
	protected static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";

	private static final int MAX_CONNECTIONS = 200;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 20;

	private static final int CONNECTION_TIMEOUT = 30000;

	private static final String PROBLEM_COMMUNICATING_WITH_API = "Problem communicating with API";
	private static final String UTF_8 = "UTF-8";

	public static StringBuilder sStringBuilder = new StringBuilder();

	private static HttpsCommunicationHelper instance;

	private static HttpClient httpClient;

	public HttpsCommunicationHelper(final Context context) {

		disableConnectionReuseIfNecessary();
	}

	private void disableConnectionReuseIfNecessary() {
		// Disable HTTP keep-alive before Froyo.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static HttpsCommunicationHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new HttpsCommunicationHelper(context);
		}
		return instance;
	}

	/**
	 * Gets an HttpClient which has a custom User Agent string. Updates
	 * HttpClient with new connection options such as the number of connections
	 * per hosts, the maximum number of connections, and the connection timeout.
	 * 
	 * @return {@link HttpClient} an Android friendly HttpClient
	 */
	public static HttpClient getUserAgent(int rawKeystoreId, Context context, String keyStorePass) {

		if (httpClient == null) {
			final BasicHttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
			ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUserAgent(params, HTTP_USER_AGENT);
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme(HTTP, PlainSocketFactory
					.getSocketFactory(), 80));
			// Register for port 443 our SSLSocketFactory with our keystore to
			// the ConnectionManager
			schemeRegistry.register(new Scheme(HTTPS, new EasySSLSocketFactory(
					context, rawKeystoreId, keyStorePass), 443));
			final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			HttpProtocolParams.setContentCharset(params, UTF_8);
			HttpProtocolParams.setUseExpectContinue(params, false);

			httpClient = new DefaultHttpClient(cm, params);
		}
		return httpClient;
	}

	public synchronized HttpResponse getUrlContent(String url,
			int rawKeystoreId, Context context, String keyStorePass)
			throws CommunicationHelper.ApiException, ClientProtocolException {
		HttpResponse ret = null;
		final HttpClient client = getUserAgent(rawKeystoreId, context,
				keyStorePass);
		final HttpGet request = new HttpGet(url);

		try {
			ret = client.execute(request);
		} catch (IOException e) {
			throw new CommunicationHelper.ApiException(PROBLEM_COMMUNICATING_WITH_API,
					e);
		}
		return ret;
	}

	/**
	 * Gets the likely result from the api, given the parameters passed. This is
	 * a POST request.
	 * 
	 * @param url
	 *            {@link String} target URL
	 * @param nameValuePairs
	 *            form parameters to post, may be null
	 * @return {@link HttpResponse} response from API. This may also be an error
	 *         response passed back from the API
	 * @throws CommunicationHelper.ApiException
	 */
	public synchronized HttpResponse getPostUrlContent(String url,
			List<NameValuePair> nameValuePairs, int rawKeystoreId,
			Context context, String keyStorePass) throws CommunicationHelper.ApiException {
		final HttpClient client = getUserAgent(rawKeystoreId, context,
				keyStorePass);

		final HttpPost request = new HttpPost(url);

		try {

			if (nameValuePairs != null) {
				final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						nameValuePairs, UTF_8);

				request.setEntity(formEntity);
			}

			return client.execute(request);
		} catch (final IOException e) {

			throw new CommunicationHelper.ApiException(PROBLEM_COMMUNICATING_WITH_API,
					e);
		}
	}
}
