/*
 * Checks which activity and extras DisplayController.handle chooses for a TravelItem, given its
 * screentype and the shipped raw content its content field names. The helpers build such an item,
 * run handle with the application context and read back the short class name and the
 * "tlc.travelitem" extra. In the menu cases only the content name changes, so the route depends on
 * how many items that content holds and whether it has an intro. The other cases map each screen
 * type to its activity or to a dial action.
 */
package com.wellatix.android.guide.ao.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routes DisplayController and DisplayContext take for the shipped content. */
@RunWith(RobolectricTestRunner.class)
public class DisplayControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every item gets the headline "Entry", which the menu route passes on as the "tlc.title"
     * extra.
     */
    private static TravelItem item(String pScreentype, String pContent) {
        TravelItem aItem = new TravelItem();
        aItem.setHeadline("Entry");
        aItem.setScreentype(pScreentype);
        aItem.setContent(pContent);
        return aItem;
    }

    private Intent handle(TravelItem pItem) throws Exception {
        return DisplayController.handle(context, pItem);
    }

    private static String screen(Intent pIntent) {
        // The short class name is relative to the app package, so it starts with a dot, as in
        // ".TravelMenuActivity".
        return pIntent.getComponent().getShortClassName();
    }

    private static TravelItem shown(Intent pIntent) {
        return (TravelItem) pIntent.getSerializableExtra("tlc.travelitem");
    }

    @Test
    public void menuRules() throws Exception {
        // MENU_MORE: several items give a list with the source's context
        Intent aMore = handle(item("menu_screen_2", "hotels"));
        assertEquals(".TravelMenuActivity", screen(aMore));
        DisplayContext aContext = (DisplayContext) aMore.getSerializableExtra("tlc.displaycontext");
        // The hotels content yields four entries, and its intro item is kept as the context's
        // intro.
        assertEquals(4, aContext.getMoreItems().size());
        assertEquals("AO Hostels", aContext.getIntroItem().getHeadline());
        assertEquals("Entry", aMore.getStringExtra("tlc.title"));

        // MENU_ONE: a single item without intro opens that item
        Intent aOne = handle(item("menu_screen_2", "tlc_43_1969_useful"));
        // A content with one item and no intro skips the menu and opens that item's detail screen.
        assertEquals(".TravelDetailActivity", screen(aOne));
        assertEquals("Welcome card", shown(aOne).getHeadline());

        // MENU_INTRO: an intro alone opens the intro
        Intent aIntro = handle(item("menu_screen_2", "tlc_43_1969_leisure"));
        assertEquals(".TravelDetailActivity", screen(aIntro));
        // The intro is recognised by its cat, because it is the item shown.
        assertEquals("leisure intro", shown(aIntro).getCat());

        // DETAIL: no content opens the item itself
        TravelItem aPlace = item(null, null);
        // The comparison is by identity, so the same object is passed on, not a copy.
        assertTrue(aPlace == shown(handle(aPlace)));

        // the city guide's intro carries only the entry's image
        TravelItem aGuide = item("MENU_SCREEN_TRAVEL_GUIDE", "tlc_43_1969_main_menu_travel");
        aGuide.setImage("berlin_guide");
        DisplayContext aGuideContext = (DisplayContext) handle(aGuide).getSerializableExtra("tlc.displaycontext");
        // The guide's intro takes the entry's image but none of the content's description.
        assertEquals("berlin_guide", aGuideContext.getIntroItem().getImage());
        assertEquals(null, aGuideContext.getIntroItem().getDescription());
    }

    @Test
    public void screenTypeRoutes() throws Exception {
        TravelItem aMap = item("MENU_SCREEN_MAP", "all_place%pinn_place.png");
        assertEquals(".PoiMapActivity", screen(handle(aMap)));
        // handle also changes the passed item, storing its screentype in lower case.
        assertEquals("menu_screen_map", aMap.getScreentype());

        Intent aCall = handle(item("MENU_SCREEN_CALL", "+4930123"));
        assertEquals(Intent.ACTION_DIAL, aCall.getAction());
        // The call route builds a dial action whose data is the content with "tel:" in front.
        assertEquals("tel:+4930123", aCall.getDataString());

        Intent aNear = handle(item("menu_screen_nearme", "hotels"));
        assertEquals(".AroundActivity", screen(aNear));
        // The near-me route sets the boolean "target" extra to true.
        assertTrue(aNear.getBooleanExtra("target", false));

        TravelItem aHotel = item("detaillistscreen", null);
        Intent aDetailList = handle(aHotel);
        assertEquals(".TravelDetailListActivity", screen(aDetailList));
        // The detail list receives the same item object that was handled.
        assertTrue(aHotel == shown(aDetailList));

        TravelItem aWeather = item("menu_screen_wetter", "wetter");
        // The weather entry is given a code, as the main menu's entry has, and its intent carries
        // a display context.
        aWeather.setCodes(new String[] {"BER"});
        Intent aWetter = handle(aWeather);
        assertEquals(".WetterActivity", screen(aWetter));
        assertTrue(aWetter.hasExtra("tlc.displaycontext"));
    }
}
