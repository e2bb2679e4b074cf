/*
 * Chooses and builds the Intent that opens the screen for a TravelItem, judged by its screentype
 * string and by the content loaded for it. Map-type items go straight to PoiMapActivity without
 * loading anything. Every other item first has its content loaded through a DisplayContext, and
 * analyze turns that content into a Rule. Screentype checks then pick the nearby, dial, detail
 * list or weather screen in that order. What is left falls back to TravelDetailActivity, or
 * TravelMenuActivity, with the Rule deciding which item goes along.
 */
package com.wellatix.android.guide.ao.tlc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.wellatix.android.guide.ao.AroundActivity;
import com.wellatix.android.guide.ao.PoiMapActivity;
import com.wellatix.android.guide.ao.ScreenType;
import com.wellatix.android.guide.ao.TravelDetailActivity;
import com.wellatix.android.guide.ao.TravelDetailListActivity;
import com.wellatix.android.guide.ao.TravelMenuActivity;
import com.wellatix.android.guide.ao.WetterActivity;

import junit.framework.Assert;

public class DisplayController {
	
	/**
	 * Content-based outcomes that analyze can return; they only steer the final fallback branch.
	 */
	private  enum Rule { MENU_INTRO, MENU_ONE, MENU_MORE, DETAIL };

	
	public static Intent handle(Context pContext, TravelItem pTravelItem) throws Exception {
			
		
		// Spezialbehandlung: MENU_SCREEN_MAP wird auf den Enum-Namen menu_screen_map abgebildet
		if(pTravelItem.getScreentype()!=null){
		 if(pTravelItem.getScreentype().equals("MENU_SCREEN_MAP")){
			// This must run before any ScreenType.valueOf call below, since valueOf throws for a
			// string that names no constant.
			pTravelItem.setScreentype("menu_screen_map");
			
		 }
		}		
		
		Assert.assertNotNull("traveitem must not be null", pTravelItem);
		
		
		Rule aRule = null;
		Intent aIntent = null;
		
		
		
		DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
		
		
		// Both map screen types skip content loading, so aRule stays null on this path; the switch
		// that reads it is never reached here.
		if(pTravelItem.getScreentype() != null	&& 
		      (ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_map ||
			   ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.tabbar_screen_2)
	      ) {
			  		
			aIntent = new Intent(pContext, PoiMapActivity.class);
			aIntent.putExtra("tlc.travelitem", pTravelItem);
	             
			
		} else {
			
			// lade den content, der der Action zugeordnet ist
			 aDisplayContext.loadContent(pContext);
			//Hier wird überprüft, ob der content vorhanden oder nicht und setzt die Regeln ein.
			aRule = analyze(aDisplayContext);
			
			Log.d("hier", "Screentype: "+pTravelItem.getScreentype());		
			// The branches are tried top to bottom, so an item's own screentype wins over the type
			// of its loaded content, which is checked further down.
			if(pTravelItem.getScreentype() != null
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_nearme) {
	             aIntent = new Intent(pContext, AroundActivity.class);	
	             aIntent.putExtra("tlc.travelitem", pTravelItem);
	             aIntent.putExtra("target", true);
	             Log.d("test","near me");
			 
//Anruf-Screentype
			 
	       } else if(pTravelItem.getScreentype() != null
							&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.MENU_SCREEN_CALL) {
					
					// No activity class and no Context are used here; the item's content is taken
					// as the phone number for the dialer.
					aIntent = new Intent(Intent.ACTION_DIAL);
					aIntent.setData(Uri.parse("tel:" +pTravelItem.getContent()));
					
			
				} else if(pTravelItem.getScreentype() != null
						&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.detaillistscreen) {
						aIntent = new Intent(pContext, TravelDetailListActivity.class);	
						
						
						Log.d("test"," "+pTravelItem.getContent()+" ");
						// With content set, the single item from the loaded content is passed on;
						// otherwise the incoming item itself is used.
						if (pTravelItem.getContent()!= null){
						aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());}
						else aIntent.putExtra("tlc.travelitem", pTravelItem);
						
						Log.d("DEscript", " "+pTravelItem.getDescription());
				}	else if(aDisplayContext.getScreenTypeOfTravelItem() == ScreenType.detaillistscreen) {
				
				aIntent = new Intent(pContext, TravelDetailListActivity.class);	
			
	             aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
			
			} else if(pTravelItem.getScreentype() != null	
					&& ScreenType.valueOf(pTravelItem.getScreentype()) == ScreenType.menu_screen_wetter) {
			
						aIntent = new Intent(pContext, WetterActivity.class);		
						aIntent.putExtra("tlc.displaycontext", aDisplayContext);
						aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
					
			
		} else {
				// TravelDetailActivity is only the default; the MENU_MORE case below swaps the
				// target class and keeps the title extra.
				aIntent = new Intent(pContext, TravelDetailActivity.class);
				aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
			 
				switch(aRule) {
				case MENU_INTRO:
		                 // Texte der Menü Seite stammen aus dem Intro Item
		                 aIntent.putExtra("tlc.travelitem", aDisplayContext.getIntroItem());
						break;
				case MENU_ONE:
						aIntent.putExtra("tlc.travelitem", aDisplayContext.getOneItem());
						break;
				case MENU_MORE:
						aIntent.setClass(pContext, TravelMenuActivity.class);
						aIntent.putExtra("tlc.displaycontext", aDisplayContext);
						break;
				case DETAIL:	
						aIntent.putExtra("tlc.travelitem", pTravelItem);		
						
						break;
				}
			}

			
			
		}
		
		return aIntent;
		
	}
	
	
  /**
   * The order of checks decides the result: one item with an intro gives MENU_MORE, one item
   * without an intro gives MENU_ONE, and an intro when neither more than one nor exactly one item
   * is reported gives MENU_INTRO. No content, or content matching no case, falls through to
   * DETAIL.
   */
  private static  Rule analyze(DisplayContext pDisplayContext) {
	 Rule aRule = null;
	 
	 if(pDisplayContext.isContentAvailable()) {
	
		 if(pDisplayContext.isMoreThanOneItemAvailable()) {
			 aRule = Rule.MENU_MORE;
		 } else if(pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
			 aRule = Rule.MENU_MORE;
		 } else if(pDisplayContext.isOnlyOneItemAvailable() && !pDisplayContext.isIntroItemAvailable()) {
			 aRule = Rule.MENU_ONE;
		 } else if(!pDisplayContext.isOnlyOneItemAvailable() && pDisplayContext.isIntroItemAvailable()) {
			 aRule = Rule.MENU_INTRO;
		 }
	 } 
	 
      if(aRule == null) {
    	  aRule = Rule.DETAIL;
      }

      return aRule;
  }
}
