/*
 * Fetches the address given under "url", parses the response text as XML through XMLHandler, and
 * writes the parsed source under "result". The click tag is written back under "url", replacing
 * the request address.
 */
package br.com.obnelia.mma.data.workers;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import br.com.obnelia.mma.utils.XMLHandler;

import com.foxykeep.datadroid.interfaces.BaseWorker;

public class GetPubXmlWorker extends BaseWorker{

	private Context mContext;
	
	public GetPubXmlWorker(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public String getUrl(Bundle params) {
		return params.getString("url");
	}

	@Override
	public Bundle parseJson(String response, Bundle params) {
		try{
			/*********** Process XML response  ***********/
			XMLHandler myXMLHandler = new XMLHandler();
			Xml.parse(response, myXMLHandler);
			XMLHandler.XMLGettersSetters data = myXMLHandler.getXMLData();
			
			params.putString("result", data.getSource());
			params.putString("url", data.getClick_tag());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
