package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TravelItem hotel(int index) throws Exception {
        return TravelContentRepository.readContent(context.getResources(), R.raw.hotels, null).getTravelItems().get(index);
    }

    private static void idle(ListView list, int count) throws Exception {
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addFromHotelDetailStoresTheHotel() throws Exception {
        TravelItem hotel = hotel(1);
        Intent intent = new Intent(context, TravelDetailListActivity.class).putExtra("tlc.travelitem", hotel);
        TravelDetailListActivity activity = Robolectric.buildActivity(TravelDetailListActivity.class, intent).setup().get();
        View add = activity.findViewById(R.id.contentdetailfooterwatchlistadd);
        add.performClick();
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(activity.getString(R.string.watchlist_adddone), ShadowToast.getTextOfLatestToast());
        assertEquals(hotel.getHeadline(), new WatchOneRepository(context).getWatchlist().get(0).getHeadline());
    }

    @Test
    public void watchlistScreenListsOpensRemovesAndClears() throws Exception {
        WatchOneRepository repo = new WatchOneRepository(context);
        repo.addWatchItem(hotel(0));
        WatchlistOneActivity activity = Robolectric.buildActivity(WatchlistOneActivity.class).setup().get();
        ListView list = activity.getListView();
        idle(list, 1);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TravelDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(hotel(0).getHeadline(), ((TravelItem) next.getSerializableExtra("tlc.travelitem")).getHeadline());

        // long-press offers "remove"
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(activity.getString(R.string.watchlist_remove), menu.getItemAtPosition(0).toString());
        menu.performItemClick(null, 0, 0);
        assertEmpty(activity);
        assertTrue(repo.getWatchlist().isEmpty() && new WatchOneRepository(context).getWatchlist().isEmpty());
    }

    @Test
    public void watchlistMenuClearEmptiesTheList() throws Exception {
        new WatchOneRepository(context).addWatchItem(hotel(2));
        WatchlistOneActivity activity = Robolectric.buildActivity(WatchlistOneActivity.class).setup().get();
        idle(activity.getListView(), 1);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST)));
        assertEmpty(activity);
    }

    private static void assertEmpty(WatchlistOneActivity activity) throws Exception {
        idle(activity.getListView(), 0);
        assertEquals(0, activity.getListView().getCount());
        TextView text = (TextView) activity.findViewById(R.id.progresstext);
        assertEquals(activity.getString(R.string.watchlist_none), text.getText().toString());
    }
}
