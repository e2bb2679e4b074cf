/*
 * Tests the prefix search of the SearchItems singleton over item headlines. headlines asks for a
 * load, polls the mLoaded flag for up to about two seconds, and returns the headlines of
 * getLeadingMatches in their order. The singleton keeps its state between tests, so a test that
 * needs loaded items calls headlines first. One test clears mLoaded to force a second load.
 */
package com.wellatix.android.guide.ao.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.wellatix.android.guide.ao.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchItemsTest {

    private static List<String> headlines(String query) throws Exception {
        SearchItems items = SearchItems.getInstance();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        items.ensureLoaded(res);
        // Unlike the screen tests, no looper is run here, and a timeout is not asserted, so a slow
        // load would show up as missing matches.
        for (int i = 0; i < 100 && !items.mLoaded; i++) {
            Thread.sleep(20);
        }
        List<String> out = new ArrayList<String>();
        for (TravelItem item : items.getLeadingMatches(query)) {
            out.add(item.getHeadline());
        }
        return out;
    }

    @Test
    public void prefixIgnoresCaseAndLongQueriesAreCutToSixCharacters() throws Exception {
        // A mixed-case query still finds both Berlin hotels and not the Vienna one.
        List<String> berlin = headlines("aO bER");
        assertTrue(berlin.contains("AO Berlin Hauptbahnhof") && berlin.contains("AO Berlin Mitte"));
        assertTrue(!berlin.contains("AO Wien Stadthalle"));
        // "AO Berlin Mitte" is cut to its first six characters, "AO Ber", so it must give the same
        // list as the shorter query.
        assertEquals(berlin, headlines("AO Berlin Mitte"));
        assertTrue(headlines("AO Berlin Mitt").contains("AO Berlin Hauptbahnhof"));
    }

    @Test
    public void oneCharacterOrUnknownPrefixFindsNothing() throws Exception {
        // A single character and a prefix that starts no headline both give an empty list.
        assertTrue(headlines("A").isEmpty());
        assertTrue(headlines("zq").isEmpty());
    }

    @Test
    public void selectionNeedsTheExactHeadline() throws Exception {
        headlines("ao");
        assertEquals("AO Berlin Mitte", SearchItems.getInstance().getSelection("AO Berlin Mitte").getHeadline());
        // getSelection compares the whole headline with case, so the lowercase form finds nothing.
        assertNull(SearchItems.getInstance().getSelection("ao berlin mitte"));

        // the loader adds an item while a search reads the matches; its headline has six characters
        Iterator<TravelItem> searching = SearchItems.getInstance().getLeadingMatches("ao").iterator();
        TravelItem rom = TravelItem.create(null);
        rom.setHeadline("AO Rom");
        // addSearchItem is private, so it is reached by reflection to add an item the way the
        // loader would.
        Method add = SearchItems.class.getDeclaredMethod("addSearchItem", TravelItem.class);
        add.setAccessible(true);
        add.invoke(SearchItems.getInstance(), rom);
        // next() must still work after the add, so an add does not break a search that is already
        // reading its matches.
        searching.next();
        assertSame(rom, SearchItems.getInstance().getSelection("AO Rom"));
    }

    @Test
    public void loadingAgainIndexesEachItemOnce() throws Exception {
        headlines("ao");
        // as after a load that failed part way: the next calls load again
        SearchItems.getInstance().mLoaded = false;
        // The second load must not add duplicates; if items were indexed twice, each Berlin
        // headline would appear twice in the list below.
        SearchItems.getInstance().ensureLoaded(RuntimeEnvironment.getApplication().getResources());
        assertEquals(Arrays.asList("AO Berlin Hauptbahnhof", "AO Berlin Mitte"), headlines("ao ber"));
    }
}
