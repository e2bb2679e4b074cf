/*
 * Tests that open TravelMenuActivity lists, either from a start-screen button or from a hand-built
 * display context, and check their rows, header, title, menu and footer. The static helpers chain:
 * startEntry clicks a start-screen button and returns the intent it started, open builds the named
 * activity and waits for its list adapter, and tap clicks a row and returns the next intent, which
 * can be passed to open again to go down a level. StartTest.next and StartTest.target do the
 * intent reading. The crash test swaps the JVM-wide uncaught-exception handler and resets it in a
 * finally block.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.tlc.DisplayContext;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Menu lists in TravelMenuActivity, entered from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    /** Builds the activity the intent names and waits (bounded) for its worker thread's list. */
    static <T extends Activity> T open(Class<T> pClass, Intent pIntent) throws Exception {
        // setup drives create, start and resume, so the activity has already started its worker
        // thread by the time the loop begins.
        T aActivity = Robolectric.buildActivity(pClass, pIntent).setup().get();
        // Waits at most 250 rounds of 20 ms, about five seconds, and stops early once the list has
        // an adapter. If no adapter ever appears, it returns the activity without failing, which
        // the empty-list case below relies on.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View aList = aActivity.findViewById(android.R.id.list);
            if (aList instanceof ListView && ((ListView) aList).getAdapter() != null) {
                break;
            }
            Thread.sleep(20);
        }
        // One more drain runs tasks posted together with the adapter, such as the header and title
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        return aActivity;
    }

    static Intent startEntry(String pHeadline) {
        // A fresh start screen is built on every call, so earlier clicks can't leave intents
        // behind.
        StartActivityTest start = Robolectric.buildActivity(StartActivityTest.class).setup().get();
        ViewGroup main = (ViewGroup) ((ViewGroup) start.findViewById(R.id.LinearListContact)).getChildAt(0);
        // Every button whose text equals the headline is clicked, and each child is cast to
        // TextView. If none matches, nothing is started and the returned intent is null.
        for (int i = 0; i < main.getChildCount(); i++) {
            TextView aButton = (TextView) main.getChildAt(i);
            if (pHeadline.equals(aButton.getText().toString())) {
                aButton.performClick();
            }
        }
        return StartTest.next(start);
    }

    static Intent tap(Activity pActivity, int pPosition) {
        // The shadow clicks an adapter position; when a header view is present it takes position
        // 0, so position 1 is the first real row.
        shadowOf((ListView) pActivity.findViewById(android.R.id.list)).performItemClick(pPosition);
        return StartTest.next(pActivity);
    }

    static int rows(Activity pActivity) {
        // Lists with a header return the wrapping adapter, so this count includes the header: the
        // five hotel rows are the intro plus four hotels.
        return ((ListView) pActivity.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    @Test
    public void hotelListShowsIntroDistancesAndOpensHotel() throws Exception {
        Context aContext = RuntimeEnvironment.getApplication();
        // Grants both location permissions and feeds a GPS fix at 52.52, 13.40 with 25 m accuracy,
        // so the hotel list has a position to measure distances from and accuracy to show in its
        // title.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location aFix = new Location(LocationManager.GPS_PROVIDER);
        aFix.setLatitude(52.52);
        aFix.setLongitude(13.40);
        aFix.setAccuracy(25f);
        shadowOf((LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aFix);

        TravelMenuActivity menu = open(TravelMenuActivity.class, startEntry("Hotels"));
        ListView aList = menu.getListView();
        assertEquals(1, aList.getHeaderViewsCount());
        assertEquals(5, rows(menu));
        TextView aIntro = (TextView) menu.findViewById(R.id.contentmaintext);
        assertTrue(aIntro.getText().toString().startsWith("Hostels and hotels"));
        // The intro starts capped at three lines, and a tap raises the cap to 100.
        assertEquals(3, aIntro.getMaxLines());
        aIntro.performClick();
        assertEquals(100, aIntro.getMaxLines());
        // a tap on the intro image lifts its cap of a quarter of the screen height, the next sets it again
        ImageView aImage = (ImageView) menu.findViewById(R.id.contentmainimage);
        // The height is read before and after each tap, with an idle in between, so that the
        // posted layout change has happened before the comparison.
        int aCapped = aImage.getHeight();
        aImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aImage.getHeight() > aCapped);
        aImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(aCapped, aImage.getHeight());

        // The fix's accuracy shows up in the title after the section name; the message of a failed
        // check is the title itself.
        assertTrue(menu.getTitle().toString(), menu.getTitle().toString().startsWith("Hotels / accuracy"));
        // Position 1 is the first hotel, just below the intro header.
        View aRow = aList.getAdapter().getView(1, null, aList);
        assertEquals("AO Berlin Hauptbahnhof", ((TextView) aRow.findViewById(R.id.menu_screen_2_header)).getText().toString());
        TextView aDistance = (TextView) aRow.findViewById(R.id.menu_screen_2_distance);
        assertEquals(View.VISIBLE, aDistance.getVisibility());
        assertTrue(aDistance.getText().length() > 0);

        // Menu item id 2 opens the system's location source settings.
        assertTrue(shadowOf(menu).clickMenuItem(2));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, StartTest.next(menu).getAction());

        Intent aHotel = tap(menu, 1);
        assertEquals(".TravelDetailListActivity", StartTest.target(aHotel));
        // Hotels open the detail list with the "booking" extra set to true.
        assertTrue(aHotel.getBooleanExtra("booking", false));

        // the home button of the other footers returns to the start screen
        menu.findViewById(R.id.button_home).performClick();
        Intent aHome = StartTest.next(menu);
        assertEquals(".StartActivityTest", StartTest.target(aHome));
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that flag, whatever other flags the
        // intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, aHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void cityGuideListsEachScreenType() throws Exception {
        // The guide has a header image and six adapter rows, the header included.
        TravelMenuActivity guide = open(TravelMenuActivity.class, startEntry("Berlin guide"));
        assertEquals(1, guide.getListView().getHeaderViewsCount());
        assertNotNull(((ImageView) guide.findViewById(R.id.contentmainimage)).getDrawable());
        assertEquals(6, rows(guide));

        // Rows 1, 2 and 3 open submenus that each use their own row layout (menu_screen_3,
        // menu_screen_4 and menu_screen_1), and each is opened through the same open helper.
        TravelMenuActivity sights = open(TravelMenuActivity.class, tap(guide, 1));
        assertEquals(4, rows(sights));
        assertEquals("Fernsehturm", ((TextView) sights.getListView().getAdapter().getView(2, null, null)
                .findViewById(R.id.menu_screen_3_header)).getText().toString());
        assertEquals(".TravelDetailActivity", StartTest.target(tap(sights, 2)));

        TravelMenuActivity dining = open(TravelMenuActivity.class, tap(guide, 2));
        assertEquals(3, rows(dining));
        View aCurry = dining.getListView().getAdapter().getView(1, null, null);
        assertNotNull(((ImageView) aCurry.findViewById(R.id.menu_screen_4_icon)).getDrawable());

        TravelMenuActivity districts = open(TravelMenuActivity.class, tap(guide, 3));
        assertEquals(2, rows(districts));
        assertEquals("Mitte", ((TextView) districts.getListView().getAdapter().getView(0, null, null)
                .findViewById(R.id.menu_screen_1_text)).getText().toString());

        // A display context is built by hand: the source item's screentype chooses the row layout
        // and the content's items become the rows. Here a day with types "3" and "12" must show
        // its second value as the maximum.
        TravelItem aSource = new TravelItem();
        aSource.setScreentype("menu_screen_wetter");
        TravelItem aDay = new TravelItem();
        aDay.setCat("Monday");
        aDay.setTypes(new String[] {"3", "12"});
        TravelContent aContent = new TravelContent();
        // Two items are listed so the list has more than one row; the clone gives the second row
        // its own object.
        aContent.setTravelItems(Arrays.asList(aDay, aDay.clone()));
        DisplayContext aContext = new DisplayContext(aSource);
        aContext.setItems(aContent);
        TravelMenuActivity weather = open(TravelMenuActivity.class,
                new Intent().putExtra("tlc.title", "Weather").putExtra("tlc.displaycontext", aContext));
        View aRow = weather.getListView().getAdapter().getView(0, null, null);
        assertEquals("Max. 12\u00B0 c", ((TextView) aRow.findViewById(R.id.menu_screen_wetter_type1)).getText().toString());

        // a recycled menu_screen_4 row drops the picture when the next item has none
        TravelItem aPlain = new TravelItem();
        aPlain.setHeadline("Kiosk");
        aSource.setScreentype("menu_screen_4");
        aContent.setTravelItems(Arrays.asList(aPlain, aPlain.clone()));
        TravelMenuActivity plain = open(TravelMenuActivity.class,
                new Intent().putExtra("tlc.title", "Kiosks").putExtra("tlc.displaycontext", aContext));
        // The dining row, whose icon was set, is passed as the convertView, so the adapter has to
        // clear the old picture and not keep it.
        View aReused = plain.getListView().getAdapter().getView(0, aCurry, null);
        assertNull(((ImageView) aReused.findViewById(R.id.menu_screen_4_icon)).getDrawable());

        // a screen type without a list adapter shows an empty list, and the worker doesn't crash
        Throwable[] aCrash = new Throwable[1];
        // Catches any uncaught exception from the worker thread; the finally block resets the
        // handler so later tests don't inherit it.
        Thread.setDefaultUncaughtExceptionHandler((pThread, pError) -> aCrash[0] = pError);
        try {
            // No adapter ever appears for this type, so open runs its full wait of about five
            // seconds before returning.
            aSource.setScreentype("menu_screen_main");
            TravelMenuActivity other = open(TravelMenuActivity.class,
                    new Intent().putExtra("tlc.title", "Other").putExtra("tlc.displaycontext", aContext));
            assertEquals(null, other.getListView().getAdapter());
            assertEquals(null, aCrash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
