/*
 * Builds a tracking URL from the payload and device details, fetches it over HTTP and returns the
 * body text. start calls getUrl, then getStringFromUrl, which runs getUrlContent and then
 * getObjectFromHttpResponse with debug trimming on. parseJson here returns null, so start returns
 * null and the fetched body is dropped. Redirects pass through CustomRedirectHandler, which
 * escapes spaces in the Location header before parsing it.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import br.com.obnelia.mma.AppSettings;
import br.com.obnelia.mma.helpers.PrefsHelper;

import com.foxykeep.datadroid.helpers.CommunicationHelper;
import com.foxykeep.datadroid.helpers.CommunicationHelper.ApiException;
import com.foxykeep.datadroid.interfaces.BaseWorker;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GetTrackUrlWorker extends BaseWorker{

	private static final String PROBLEM_COMMUNICATING_WITH_API = "Problem communicating with API";
	
	/**
	 * getUrl fills the eight %s slots in this order: app version, uid, manufacturer, model,
	 * resolution, OS string, dtype and page_name; a null argument is printed as the text null.
	 */
	final private String URL_MAIL = "http://m.app.example/aplicativo/app/mma/?plataforma=Android&versao=%s&vid=%s&fabricante=%s&modelo=%s&resolucao=%s&os=%s&dtype=%s&track=%s";
	
	private final String AND = "&";
	private final String EQUAL = "=";
	/**
	 * cleanString deletes these characters outright; they include &, # and %, which carry meaning
	 * inside a URL query.
	 */
	private final String INVALID_CHAR_STR = ":!$[]{}ªº°¬§%\"\\'&•#‘¨|?";
	
	public GetTrackUrlWorker(Context ctx) {
		super(ctx);
	}

	@Override
	public Bundle parseJson(String json, Bundle payload) {
		return null;
	}
	
	/**
	 * Returns the response whatever its status code; only an IOException becomes an ApiException,
	 * so callers must check the status themselves.
	 */
	public HttpResponse getUrlContent(String url) throws ApiException, ClientProtocolException {
    	CommunicationHelper.getInstance(mContext);
		DefaultHttpClient httpClient = CommunicationHelper.getUserAgent();
	
		CustomRedirectHandler customRedirectHandler = new CustomRedirectHandler();
		httpClient.setRedirectHandler(customRedirectHandler);
	
		HttpGet httpGet = new HttpGet(url);
		
		HttpResponse httpResp;
	
		try {
			httpResp = httpClient.execute(httpGet);
		} catch (IOException e) {
			throw new ApiException(PROBLEM_COMMUNICATING_WITH_API, e);
		}
	
		return httpResp;
	
	}
	
	/**
	 * Percent-encodes spaces in the Location value because java.net.URI rejects a raw space: "/a
	 * b" becomes "/a%20b". A value that still fails to parse is logged, and null is returned as
	 * the target.
	 */
	class CustomRedirectHandler extends DefaultRedirectHandler
	{
	    @Override
	    public URI getLocationURI(HttpResponse response, HttpContext context)
	    {		       	
	    	URI redirect_uri = null;
	        Header locationheader = response.getLastHeader("Location");
	        String redirect_url = locationheader.getValue();
	        redirect_url = redirect_url.replace(" ", "%20");
	        
	        try {
				redirect_uri = new URI(redirect_url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
	        return redirect_uri;
	    }
	}
	
	public String getStringFromUrl(Context ctx, String url, boolean cleanDebug) throws ClientProtocolException, ApiException {
		HttpResponse resp;
		resp = getUrlContent(url);
		return getObjectFromHttpResponse(resp, ctx, cleanDebug);
	}
	
	/**
	 * Reads the whole body as UTF-8 whatever the status; a non-200 status is also logged under the
	 * class name of ctx. Any exception is printed, and the value read so far, possibly null, is
	 * returned.
	 */
	public static String getObjectFromHttpResponse(HttpResponse r, Context ctx, boolean cleanDebug) {
		String sb = null;
	
		if (r.getStatusLine().getStatusCode() == 200) {
			try {
				sb = EntityUtils.toString(r.getEntity(),"UTF-8");
				if (cleanDebug) {
					sb = cleanDebug(sb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				sb = EntityUtils.toString(r.getEntity(),"UTF-8");
				if (cleanDebug) {
					sb = cleanDebug(sb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(ctx.getClass().getName(), "Bad response code: "
					+ r.getStatusLine().getStatusCode());
		}
		return sb;
	}
	
	@Override
	public Bundle start(Bundle payload) {
		Bundle returnBundle = null;
		String json = null;
		try {
			String urlToBeCalled = getUrl(payload);
			// strip debug output surrounding the JSON payload
			json = getStringFromUrl(mContext, urlToBeCalled, true);
			// parseJson always returns null in this class, so the json key is never stored and
			// start returns null.
			returnBundle = parseJson(json, payload);
			
			if (returnBundle != null) {
				returnBundle.putString("json", json);
			}
		} catch (ClientProtocolException e) {
		} catch (ApiException e) {
		}
		return returnBundle;
	}
	
	/**
	 * Example: page_name "fotos-interna", titulo "Álbum 1" and n "3" end the URL with
	 * track=fotos-interna&titulo=album%201&n=3, because cleanString folds Á to a, the whole URL is
	 * then lowercased, and spaces become %20. Extra parameters go in the fixed order disputa,
	 * lutador, titulo, n, each only when present.
	 */
	@Override
	public String getUrl(Bundle payload) {
		
		//including titulo and n parameter.
		
		String pagename = payload.getString("page_name");
		String appVersion = null;
		
		if (AppSettings.AppVersion != null) {
			appVersion = AppSettings.AppVersion;
		}
		
		String uid = PrefsHelper.getUUID(mContext);
		uid = uid.replace("-", "");
		
		String model = Build.MODEL;
		model = model.replace("-", "");
		String manufacturer = Build.MANUFACTURER;
		String android_version = "android" + Build.VERSION.RELEASE;
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Height comes first, so a 720x1280 portrait screen is reported as 1280x720.
		String resolution = String.valueOf(height) + "x" + String.valueOf(width);

		
		String dtype = "mobile%20phone";
		
		String disputa, lutador, titulo, n;
		disputa = lutador = titulo = n = null;
		
		String additional_params = "";
		
		disputa = payload.getString("disputa");
		if (disputa != null) {
			additional_params += AND + "disputa" + EQUAL + cleanString(disputa);
		}
		
		lutador = payload.getString("lutador");
		if (lutador != null) {
			additional_params += AND + "lutador" + EQUAL + cleanString(lutador);
		}
		
		titulo = payload.getString("titulo");
		if (titulo != null) {
			additional_params += AND + "titulo" + EQUAL + cleanString(titulo);
		}
		
		n = payload.getString("n");
		if (n != null) {
			additional_params += AND + "n" + EQUAL + cleanString(n);
		}
		
		String url = String.format(URL_MAIL, appVersion, uid, manufacturer, model, resolution, android_version, dtype, pagename);
		
		if (additional_params != null) {
			url += additional_params;
		}
		// Lowercasing covers the model, manufacturer, uid and extra values too; afterwards only
		// spaces are escaped, so other characters pass through unchanged.
		url = url.toLowerCase(Locale.US);
		url = url.replace(" ", "%20");
		
		return url;
	}
	
	/**
	 * Deletes every INVALID_CHAR_STR character, then maps each char through formatChar, but only
	 * if a non-ASCII-alphanumeric character remains. Example: "Ação!" loses '!', then ç (231)
	 * becomes c and ã (227) becomes a, giving "Acao". Spaces and unmapped characters are kept.
	 */
	public String cleanString(String output) {
		
		char[] invalid_char = INVALID_CHAR_STR.toCharArray();
		for(int i=0; i<invalid_char.length; i++) {
			if(output.contains(Character.toString(invalid_char[i]))) {
				output=output.replace(Character.toString(invalid_char[i]),"");
			}
		}
        
        Pattern p = Pattern.compile("[^a-zA-Z0-9]");

        if(p.matcher(output).find()){
            StringBuilder sb = new StringBuilder(output);

            for(int i = 0; i < sb.length(); i++) {
                if(formatChar(sb.charAt(i)) != sb.charAt(i))
                     sb.setCharAt(i, formatChar(sb.charAt(i)));
            }

        output = sb.toString();
        return output;
        }
        else{
            return output;
        }
    }

	// Maps accented vowels to their plain letter
	public char formatChar(char c){
        // Ranges are UTF-16 values in the Latin-1 block, and the first match wins. 192-196 and
        // 224-228 give 'a', and 'é' (233) gives 'e'. 'Ç' (199) and 'ç' (231) give 'c'.
        if((c < 197)&&c > 191 || (c > 223 && c < 229)) c = 'a';
        else if((c < 204)&&c > 199 || (c > 231 && c < 236)) c = 'e';
        else if((c < 208)&&c > 203 || (c > 235 && c < 240)) c = 'i';
        else if((c < 215)&&c > 209 || (c > 241 && c < 247)) c = 'o';
        else if((c < 221)&&c > 216 || (c > 248 && c < 253)) c = 'u';
       if(c == 199 || c == 231) c = 'c';     
        return c;
    }
	
	/**
	 * Trims debug text around a JSON body. Text before the first '{' is dropped; a body that
	 * starts with '{' or has none keeps its start. Then everything from the last render-time
	 * marker, and then everything from the first debug table, is dropped. Example: x{"a":1}<!--
	 * Cached Render Time 5 --> becomes {"a":1}.
	 */
	private static String cleanDebug(String r) {
		int pos;
		// should be at least '{' at first to avoid inconsistencies
		pos = r.indexOf("{");
		if (pos > 0) {
			r = r.substring(pos);
		}

		// drop the trailing render time marker
		pos = r.lastIndexOf("<!-- Cached Render Time");
		if (pos >= 0) {
			r = r.substring(0, pos);
		}

		// drop the trailing debug table
		pos = r.indexOf("/*<table");
		if (pos >= 0) {
			r = r.substring(0, pos);
		}

		return r;
	}


}
