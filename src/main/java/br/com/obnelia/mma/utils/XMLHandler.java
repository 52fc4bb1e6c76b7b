package br.com.obnelia.mma.utils;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for banner XML. Each banner start replaces data, so after parsing only the last
 * banner's fields remain.
 */
public class XMLHandler extends DefaultHandler {
	
	private static final String BANNER ="banner";
	private static final String SRC ="src";
	private static final String CLICK_TAG ="clickTag";
	private static final String TRACKING_TAG ="trackingTag";
	private static final String COUNT_URL ="SmartCountURL";
			/* used during parsing to keep track of the element we
	are currently in...*/
	Boolean elementOn = false;
	String elementValue = null;
	public XMLGettersSetters data = null;
	
	public XMLGettersSetters getXMLData() {
		
		return data;
		
	}

	public void setXMLData(XMLGettersSetters data) {
		
		this.data = data;
		
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		elementOn = true;
		// Each element starts with empty text, so an empty element never takes an earlier one's.
		elementValue = "";
		
		// This check is case-sensitive, while endElement matches tag names ignoring case.
		if (localName.equals(BANNER)) {
			
			data = new XMLGettersSetters();
			
		}
		
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		elementOn = false;

		// A banner element must have started before these tags close, or data is null here.
		if (localName.equalsIgnoreCase(SRC)) {
			
			data.setSource(elementValue);
		
		} else if (localName.equalsIgnoreCase(CLICK_TAG)) {
	
			data.setClick_tag(elementValue);		
							
		} else if (localName.equalsIgnoreCase(TRACKING_TAG)) {
			
			data.setTracking_tag(elementValue);
			
		}else if (localName.equalsIgnoreCase(COUNT_URL)) {
			
			data.setSmart_count_url(elementValue);
				
	}
}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// Text read until the element ends is kept whole
		if (elementOn) {
			
			// A parser may deliver one element's text over several calls, such as around an
			// entity; the chunks are joined.
			elementValue += new String(ch, start, length);
			
		
		}
	}
	public class XMLGettersSetters {
		
		/**
		 * Fields start as empty strings, so getters return "" rather than null until set.
		 */
		private String source = new String();
		private String click_tag = new String();
		private String tracking_tag = new String();
		private String smart_count_url = new String();
		
		
		public String getSource() {
			return source;
		}
	
	
		
		public void setSource(String data) {
			
			this.source = data;
			
			Log.i("This is the data:", data);
		}
		public String getClick_tag() {
			return click_tag;
		}
		public void setClick_tag(String click_tag) {
			this.click_tag = click_tag;
		}
		public String getTracking_tag() {
			return tracking_tag;
		}
		public void setTracking_tag(String tracking_tag) {
			this.tracking_tag = tracking_tag;
		}
		public String getSmart_count_url() {
			return smart_count_url;
		}
		public void setSmart_count_url(String smart_count_url) {
			this.smart_count_url = smart_count_url;
		}	
		
		
	}
	
	
	
	
}
