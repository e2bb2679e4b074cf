/*
 * Holds an intro item and a list of travel items, both set from outside through setters. It can
 * also filter that list down to the items whose codes match a given set of codes.
 */
package com.wellatix.android.guide.ao.tlc;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TravelContent implements Serializable {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private TravelItem introItem = null;
	@SuppressWarnings("unused")
	private List<TravelItem> travelItems = null;

	public List<TravelItem> getTravelItems() {	
		return travelItems;
	}

	public void setTravelItems(List<TravelItem> travelItems) {
		this.travelItems = travelItems;
	}  
	
	
	public TravelItem getIntroItem() {
		return introItem;
	}

	public void setIntroItem(TravelItem introItem) {
		this.introItem = introItem;
	}
	


/*
 * Diese Methode holt sich die Codes aus den TravelItems, vergleicht diese mit den übergebenen Codes
 * und gibt die passenden TravelItems zurück
 */
	public List<TravelItem> getTravelItemsFromCode(String [] codes){
		// The list must be set and every item must carry a codes array. Each item code is compared
		// with each requested code by equals. For example, item codes {"A","B"} against {"B"}
		// select the item, and results keep list order.
		List<TravelItem> travelItemsFromCode = new ArrayList<TravelItem>(10);
		
		
		Log.d("evtl hier der Fehler"," "+travelItems.size());		
	
		Iterator<TravelItem> it = travelItems.iterator();
		while(it.hasNext()){
			TravelItem travelItem = it.next();
			String [] itemCodes = travelItem.getCodes();
			for(int i = 0; i< itemCodes.length; i++){
				for (int y = 0; y<codes.length;y++){
					if(itemCodes[i].equals(codes[y])){
						travelItemsFromCode.add(travelItem);
					}
				}
			}
		}
		
		return travelItemsFromCode;
	
	}
	
}
