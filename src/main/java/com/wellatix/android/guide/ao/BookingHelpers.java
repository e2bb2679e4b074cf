/*
 * Fetches text responses from a booking server over HTTP and turns the XML they contain into Item
 * objects, string arrays or single strings. The getXmlFrom variants add "&android=true" to the
 * given address (the two Context-only forms also add "&lang=" with the device language) and read
 * the whole body line by line. They turn "#LB#" markers into newlines and make up to three more
 * requests while the body stays empty. On any exception they start the menu's start activity with
 * an "Internet" extra and return null. Each parsing method builds a new DOM from the string it is
 * given and reads element text through getCharacterDataFromElement. hotelCodesfromTLC maps a
 * destination headline to the content codes of the matching TravelItem.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.ao.content.Item;
import com.wellatix.android.guide.ao.helper.MenuHelper;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BookingHelpers {
	
	/**
	 * Milliseconds used for both the connect timeout and the read timeout of every request, so one
	 * attempt can wait about 15 s to connect and 15 s per read.
	 */
	private final static int TIMEOUT = 15000;
	
	public final static String URL = "http://map.guide-service.example/ao/ao_hotels/";
	public final static String SCRIPT = "ao_proxy_android.php";
	
	/**
	 * Same as the three-argument form with reader_utf8 false, so the body is decoded as
	 * ISO-8859-1.
	 */
	public static String getXmlFrom(String url_address, Context context) {
		return getXmlFrom(url_address, context, false);
	}
	
	/**
	 * The parameters are appended with "&", so url_address should already carry a query string.
	 * For example, "...x.php?id=1" on a German device becomes
	 * "...x.php?id=1&lang=de&android=true". Returns null if a request throws or all four attempts
	 * come back empty.
	 */
	public static String getXmlFrom(String url_address, Context context, boolean reader_utf8) {
		
		/** 
		 * URL wird mit der Systemsprache aufgerufen.
		 */
		String locale = Locale.getDefault().getLanguage();
		String lang = "&lang="+locale;
		
    	Log.d("URL wird aufgerufen:", "AO Booking getXmlFrom: "+ url_address + lang + "&android=true"); 
		
		String r = null;
		try {
			URL url = new URL(url_address + lang + "&android=true");
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"iso-8859-1"));
			// reader_utf8 switches the decoding of the body from ISO-8859-1 to UTF-8.
			if (reader_utf8) {
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
			}
			// Lines are joined with "\n" between them and no trailing newline, so "a","b" gives
			// "a\nb". Because the separator is added only once the text is non-empty, a body whose
			// lines are "", "b" gives just "b".
			String linegesamt ="";
			String line;
			while ((line = rd.readLine()) != null) {
				if (linegesamt.length()!=0) {
					linegesamt = linegesamt + "\n" + line;
				} else {
					linegesamt = linegesamt + line;
				}
			}
			// "#LB#" is a line-break marker in the body, so "x#LB#y" becomes "x\ny". The length
			// check below therefore sees the text after this replacement.
			linegesamt = linegesamt.replaceAll("#LB#", "\n");
			Log.d("Response: ", "AO Booking Response getXmlFrom " + linegesamt);
			rd.close();
			// An empty body is treated as a failed answer. The same URL is requested again up to
			// three times, and the first non-empty body is used.
			if (linegesamt.length()==0) {
				Log.d("Fehlerbehandlung", "leerer Inhalt");
				// Retry
				for (int retryCount = 0; retryCount < 3;retryCount++) {
					url = new URL(url_address + lang + "&android=true");
					conn = url.openConnection();
					conn.setReadTimeout(TIMEOUT);
					conn.setConnectTimeout(TIMEOUT);
					// Retries use the same charset choice as the first request.
					rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),reader_utf8 ? "utf-8" : "iso-8859-1"));
					linegesamt ="";
					while ((line = rd.readLine()) != null) {
						if (linegesamt.length()!=0) {
							linegesamt = linegesamt + "\n" + line;
						} else {
							linegesamt = linegesamt + line;
						}
					}
					rd.close();
					linegesamt = linegesamt.replaceAll("#LB#", "\n");
					if (linegesamt.length()!=0) {
						Log.d("Response: ", "AO Booking Response " + linegesamt);
				    	r = new String(linegesamt.getBytes("UTF-8"));
				    	break;
					}
					// After the third empty retry, throwing sends control to the catch below, so
					// the error screen is shown and r stays null.
					if (retryCount ==2)
						throw new Exception();
				}
			} else {
				// Round-trips the text through UTF-8 bytes and the platform default charset;
				// Android's default is UTF-8, so the text is unchanged there.
				r = new String(linegesamt.getBytes("UTF-8"));
			}
		} catch (Exception e) { // falls es verschiedene Formen von Connection Exceptions geben sollte
			// Wenn der Server nicht erreichbar ist oder sonstige Fehler bei getXmlFrom auftreten.
			Log.d("Error getXmlFrom","AO Internet Connection " + e.getClass().toString() + e.getMessage());
			e.printStackTrace();
			showTechnicalError(context);
		}
		return r;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is set because context may not be an Activity, and starting an
	 * activity from a non-Activity context requires that flag. The "Internet" extra marks the
	 * start as caused by a connection problem.
	 */
	private static void showTechnicalError(Context context) {
		Intent aIntent = new Intent(context, MenuHelper.getStartActivity());
		aIntent.putExtra("Internet", "Internet Problem");
		aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(aIntent);
	}
	
/**
 * Differs from the other variants in three ways: it adds no language parameter, it always decodes
 * as ISO-8859-1, and it picks the error screen through MenuHelper.getStartActivity(activity).
 */
public static String getXmlFrom(String url_address, Context context, Activity activity) {
		
		Log.d("URL wird aufgerufen:", "AO Booking getXmlFrom(activity): "+ url_address + "&android=true"); 
		
		String r = null;
		try {
			URL url = new URL(url_address + "&android=true");
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"iso-8859-1"));
			String linegesamt ="";
			String line;
			while ((line = rd.readLine()) != null) {
				if (linegesamt.length()!=0) {
					linegesamt = linegesamt + "\n" + line;
				} else {
					linegesamt = linegesamt + line;
				}
			}
			rd.close();
			Log.d("Response: ", "AO Booking Response (activity): " + linegesamt);
			// Here the raw body is logged before the "#LB#" markers are replaced.
			linegesamt = linegesamt.replaceAll("#LB#", "\n");
			if (linegesamt.length()==0) {
				Log.d("Fehlerbehandlung", "leerer Inhalt");
				// Retry
				for (int retryCount = 0; retryCount < 3;retryCount++) {
					url = new URL(url_address + "&android=true");
					conn = url.openConnection();
					conn.setReadTimeout(TIMEOUT);
					conn.setConnectTimeout(TIMEOUT);
					rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"iso-8859-1"));
					linegesamt ="";
					while ((line = rd.readLine()) != null) {
						if (linegesamt.length()!=0) {
							linegesamt = linegesamt + "\n" + line;
						} else {
							linegesamt = linegesamt + line;
						}
					}
					rd.close();
					linegesamt = linegesamt.replaceAll("#LB#", "\n");
					if (linegesamt.length()!=0) {
						Log.d("Response: ", "AO Booking Response " + linegesamt);
				    	r = new String(linegesamt.getBytes("UTF-8"));
				    	break;
					}
					if (retryCount ==2)
						throw new Exception();
				}
			} else {
				r = new String(linegesamt.getBytes("UTF-8"));
			}
		} catch (Exception e) { // falls es verschiedene Formen von Connection Exceptions geben sollte
			// Wenn der Server nicht erreichbar ist oder sonstige Fehler bei getXmlFrom auftreten.
			Log.d("Error getXmlFrom","AO Internet Connection " + e.getClass().toString() + e.getMessage()); 
			// Internetfehler Seite aufrufen
			Intent aIntent = new Intent(context, MenuHelper.getStartActivity(activity));
			aIntent.putExtra("Internet", "Internet Problem"); 
			aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(aIntent);
		}
		return r;
	}
	
	/**
	 * Returns the content codes of the first TravelItem whose headline matches destination
	 * ignoring case, for example "Paris" against "PARIS". Returns null when nothing matches or
	 * when an exception is caught.
	 */
	public static String[] hotelCodesfromTLC(TravelContent travelContent, String destination, BookingActivity activity) {

		// Liefert die Content-Codes des TravelItems, dessen Headline dem Ziel entspricht.
		try {
            Log.d("TEst",destination);
			// When destination is the localized R.string.position text, the headline of the last
			// travel item is used instead. An empty item list makes get(-1) throw, which the catch
			// turns into null.
			if (activity.getString(R.string.position).equals(destination)) {
				destination = travelContent.getTravelItems().get(travelContent.getTravelItems().size()-1).getHeadline();
                Log.d("dest",destination);
			}
			ArrayAdapter<TravelItem> adapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			List<TravelItem> aAll = travelContent.getTravelItems();
			TravelItem[] travelItems = aAll.toArray(new TravelItem[aAll.size()]);
			for (int i=0;i<travelItems.length;i++) {
				if (travelItems[i].getHeadline().equalsIgnoreCase(destination)) {
					return travelItems[i].getContentcodes();
				}
			}
		} catch (Exception e) {
			Log.d("test",e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Returns one Item per "data" element in document order. Returns null when there are no "data"
	 * elements or on any failure. Every "data" element needs ItemValueType, ItemAvailability,
	 * ItemCode, ItemName, ItemDescription and ItemPrice, and the second and third must parse as
	 * int. If one is missing, a null element reaches getCharacterDataFromElement, and the whole
	 * result becomes null, not just that item.
	 */
	public static Vector<Item> getItemsFromXML(String xml, Context context) {

		Vector<Item> items = null; 
		
		try {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
	    is.setCharacterStream(new StringReader(xml));
	    Document doc = db.parse(is); 
		NodeList nodes = doc.getElementsByTagName("data");
		// 1 is only the initial capacity; the Vector grows as items are added.
		items = new Vector<Item>(1);
		if (nodes.getLength() != 0) { 
			for (int g = 0; g < nodes.getLength(); g++) {
			  Element element = (Element) nodes.item(g);
			  // getElementsByTagName searches all descendants of the "data" element, not only its
			  // direct children; item(0) takes the first one found.
			  NodeList nameNodes = element.getElementsByTagName("ItemName");
			  Element nameElement = (Element) nameNodes.item(0);
			  NodeList codeNodes = element.getElementsByTagName("ItemCode");
			  Element codeElement = (Element) codeNodes.item(0);
			  NodeList availabilityNodes = element.getElementsByTagName("ItemAvailability");
			  Element availabilityElement = (Element) availabilityNodes.item(0);
			  NodeList valueTypeNodes = element.getElementsByTagName("ItemValueType");
			  Element valueTypeElement = (Element) valueTypeNodes.item(0);
			  NodeList descriptionNodes = element.getElementsByTagName("ItemDescription");
			  Element descriptionElement = (Element) descriptionNodes.item(0);
			  NodeList priceNodes = element.getElementsByTagName("ItemPrice");
			  Element priceElement = (Element) priceNodes.item(0);
			  
				NodeList dateNodes = element.getElementsByTagName("ItemDates");
				String [] dates;
				
				  // Item aus den Elementen füllen
				  Item item = new Item();
				  item.setValueType(getCharacterDataFromElement(valueTypeElement));
				  item.setAvailibility(Integer.parseInt((getCharacterDataFromElement(availabilityElement))));
				  item.setItemcode(Integer.parseInt((getCharacterDataFromElement(codeElement))));
				  item.setName(getCharacterDataFromElement(nameElement));
				  item.setDescription(getCharacterDataFromElement(descriptionElement));
				  item.setPrice(getCharacterDataFromElement(priceElement));
				  
				  // ItemDates is optional; without it, setDates is never called for this item.
				  // With it, each nested "Date" text is stored in document order.
				  if (dateNodes.item(0) != null) {
					  Element datesElement = (Element) dateNodes.item(0);
					  dateNodes = datesElement.getElementsByTagName("Date");
					  dates = new String [dateNodes.getLength()];
					 
					  for (int h = 0; h < dateNodes.getLength(); h++) {
					    Element dateElement = (Element) dateNodes.item(h);
				      	dates[h] = getCharacterDataFromElement(dateElement);
					  }
					  
					  item.setDates(dates);
				  }
				  
				  items.add(item);
			}
			Log.d("xml parsen erfolgrei:", "Items eingelesen");
		} else {
			// No "data" elements gives null rather than an empty Vector, the same result as a
			// parse failure.
			items = null;
		}
	} catch (Exception e) {
		Log.d("XML", " "+xml);
		Log.d("Fehler xml parsen:","AO Booking getItemsFromXML " + e.getMessage() + e.getClass().toString());
		items = null;
	}
		return items;
	}
	
	/**
	 * Returns the text of the first tag element inside each "data" element, one string per "data".
	 * If any "data" lacks the tag, the result is null. If there are no "data" elements,
	 * elementAt(0) throws and the result is also null, so an empty array is never returned.
	 */
	public static String[] getfromXML(String xml, String tag, Context context) {
		String[] values = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xml));
		    Document doc = db.parse(is); 
			NodeList nodes = doc.getElementsByTagName("data");
			Vector<String> tagVector = new Vector<String>();
			for(int g = 0; g < nodes.getLength(); g++) {
			  Element element = (Element) nodes.item(g);
			  Element tagElement = (Element) element.getElementsByTagName(tag).item(0);
		      tagVector.add(getCharacterDataFromElement(tagElement));
			}			
			Log.d("xml parsen:", tagVector.elementAt(0));
			// toArray fills the one-slot array when there is exactly one value and otherwise
			// allocates an array of the Vector's size.
			values = tagVector.toArray(new String[1]);
		  } catch (Exception e) {
			Log.d("XML", " "+xml);
			Log.d("Fehler xml parsen:","AO Booking getfromXML " + e.getMessage() + e.getClass().toString());
			values = null;
		  }
		  return values;
	}
	
	/**
	 * Reads the text of the first element named tag anywhere in the document. If no such element
	 * exists, the null element makes getCharacterDataFromElement throw, and null is returned.
	 */
	public static String getfromXMLSingle(String xml, String tag, Context context) {
		String value= null;
		Log.d("Tag", " "+tag);
		try {
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
		    is.setCharacterStream(new StringReader(xml));
		    Document doc = db.parse(is); 
			Element element = (Element) doc.getElementsByTagName(tag).item(0);
			value = getCharacterDataFromElement(element);
			try {
				byte[] b = value.getBytes();
		        Log.d("xml parsen:", new String(b));
		        value = new String(b);
			  
			} catch (Exception uee) {
			  uee.printStackTrace();
			  value = null;
			}
			
			
		  } catch (Exception e) {
			  Log.d("XML", " "+xml);
			  Log.d("Fehler xml parsen:","AO Booking getItemsFromXMLSingle " + e.getMessage() + e.getClass().toString());
			  value = null;
		  }
		return value;
	}
	
	/**
	 * Throws on a null element, which callers rely on to reach their catch blocks. With several
	 * children, their node values are concatenated. For example, text "abc" followed by a CDATA
	 * section "def" gives "abcdef", and an element child, whose node value is null, is appended as
	 * "null". A single character-data child returns its data. No children, or a single
	 * non-character child, gives "?".
	 */
	public static String getCharacterDataFromElement(Element e) {
		
		Node child = e.getFirstChild();
	      String s;
	      // Logging only; it has no effect on the returned value.
	      if (child != null) Log.d("getNodeName"," "+e.getFirstChild().getNodeName()+" "+e.getFirstChild().getNodeValue()+" "+e.getNodeName()+" "+e.getNodeValue());
	      
	      NodeList nodelist = e.getChildNodes();
	      
	      // Bei mehreren Kindknoten werden alle Werte aneinandergehängt.
	      if (nodelist.getLength() > 1) {
	    	  s= "";
	    	  for (int i = 0; i < nodelist.getLength();i++) {
	    		  s = s + nodelist.item(i).getNodeValue();
	    	  }
	      } else if (child instanceof CharacterData) {
	         CharacterData cd = (CharacterData) child;
	         s = cd.getData();
	      } else {
	         s = "?";
	      } 
	      return s;
	   }
}
