/*
 * Exercises the watchlist screen and the start screen's "My hostel" entry under Robolectric,
 * always storing a hotel through WatchOneRepository before building the activity that reads it.
 * The hotel is looked up by its first code in the raw hotels resource. Lists fill after setup, so
 * each test calls idle to wait until the adapter reaches the expected row count before clicking.
 * Started screens are checked through the shadow's next started intent and the item carried in its
 * "tlc.travelitem" extra. assertEmpty checks both the list and the progress text after a remove or
 * a clear.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.tlc.DisplayContext;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchOneRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    /**
     * One application context serves the repositories, the resource reads and the activities of a
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the raw hotels resource again on every call and returns the first item whose first
     * code equals code, or null if none does. Two calls therefore give two separate objects, which
     * is why the tests compare headlines and prices rather than identity.
     */
    private TravelItem hotel(String code) throws Exception {
        for (TravelItem item : TravelContentRepository.readContent(context.getResources(), R.raw.hotels, null).getTravelItems()) {
            if (code.equals(item.getCodes()[0])) {
                return item;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and then running the main looper's pending tasks,
     * until the list has an adapter with count rows; that is about two seconds at most. The
     * condition is checked before the first sleep, so a list that is already filled returns at
     * once. A timeout returns silently, so the caller's next assertion is what reports a list that
     * never filled.
     */
    private static void idle(ListView list, int count) throws Exception {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void watchlistScreenListsOpensRemovesAndClears() throws Exception {
        // The hotel is stored first so the activity finds one row on its first load.
        WatchOneRepository repo = new WatchOneRepository(context);
        repo.addWatchItem(hotel("1"));
        WatchlistOneActivity activity = Robolectric.buildActivity(WatchlistOneActivity.class).setup().get();
        ListView list = activity.getListView();
        idle(list, 1);
        // A click at position 0 with no view is enough for the item click listener; it should
        // start the detail list for the watched hotel.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TravelDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(hotel("1").getHeadline(), ((TravelItem) next.getSerializableExtra("tlc.travelitem")).getHeadline());

        // long-press offers "remove"
        list.measure(500, 500);
        // Together with the measure call above, this gives the list a size so it creates child
        // views; without a layout getChildAt(0) has no row to long-press.
        list.layout(0, 0, 500, 500);
        // The context menu opens as an AlertDialog once the looper runs, and its first entry must
        // be the remove string.
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.watchlist_remove), menu.getItemAtPosition(0).toString());
        menu.performItemClick(null, 0, 0);
        assertEmpty(activity);
        // A second repository built on the same context must also see an empty list, so the
        // removal was stored and not only dropped from repo's memory.
        assertTrue(repo.getWatchlist().isEmpty() && new WatchOneRepository(context).getWatchlist().isEmpty());
    }

    @Test
    public void watchlistMenuClearEmptiesTheList() throws Exception {
        new WatchOneRepository(context).addWatchItem(hotel("4"));
        WatchlistOneActivity activity = Robolectric.buildActivity(WatchlistOneActivity.class).setup().get();
        idle(activity.getListView(), 1);
        // A RoboMenuItem with id Menu.FIRST stands for the menu choice that clears the list, and
        // the handler must report it as consumed by returning true.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST)));
        assertEmpty(activity);
    }

    @Test
    public void myHostelEntryOpensTheWatchedHotelsMenu() throws Exception {
        TravelItem hotel = hotel("1");
        new WatchOneRepository(context).addWatchItem(hotel);
        StartActivityTest start = Robolectric.buildActivity(StartActivityTest.class).setup().get();
        // The start screen's entries are children of the first child of LinearListContact; index 5
        // must be the "My hostel" button, so reordering the entries breaks this lookup.
        ViewGroup main = (ViewGroup) ((ViewGroup) start.findViewById(R.id.LinearListContact)).getChildAt(0);
        Button entry = (Button) main.getChildAt(5);
        assertEquals("My hostel", entry.getText().toString());
        entry.performClick();
        Intent menu = shadowOf(start).getNextStartedActivity();
        assertEquals(TravelMenuActivity.class.getName(), menu.getComponent().getClassName());

        // Building the menu activity from the captured intent gives it the same extras the start
        // screen sent.
        TravelMenuActivity hostel = Robolectric.buildActivity(TravelMenuActivity.class, menu).setup().get();
        ListView list = hostel.getListView();
        // ListView counts header views, so the wait for 5 rows includes the intro header checked
        // below.
        idle(list, 5);
        // the hotel's image as intro header, then the entries of tlc_1_my_hostel_menu
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(hotel.getImage(), ((DisplayContext) menu.getSerializableExtra("tlc.displaycontext")).getIntroItem().getImage());
        // Position 1 is the first entry after the header.
        assertEquals("Your hostel", ((TravelItem) list.getItemAtPosition(1)).getHeadline());
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(hostel).getNextStartedActivity();
        assertEquals(TravelDetailListActivity.class.getName(), detail.getComponent().getClassName());
        TravelItem watched = (TravelItem) detail.getSerializableExtra("tlc.travelitem");
        // The menu's "Your hostel" entry must open the watched hotel itself, matched here by
        // headline and price.
        assertEquals(hotel.getHeadline(), watched.getHeadline());
        assertEquals(hotel.getPrice(), watched.getPrice());
    }

    private static void assertEmpty(WatchlistOneActivity activity) throws Exception {
        // Waits for the list to drop to zero rows, then expects the empty text in the progress
        // view.
        idle(activity.getListView(), 0);
        assertEquals(0, activity.getListView().getCount());
        TextView text = (TextView) activity.findViewById(R.id.progresstext);
        assertEquals(activity.getString(R.string.watchlist_none), text.getText().toString());
    }
}
