/*
 * Tests the splash timer, both start screens, the tab bar, the options menu and the about dialog.
 * next and target are package-visible so MenuListTest can read intents the same way.
 * StartTest.next drains the main looper before taking the next started intent, so clicks that post
 * their work are counted. target reduces an intent to the short class name or, for implicit
 * intents, the action, and the tests compare intents by that value. One test changes the display
 * qualifiers at run time, and another fixes them with @Config.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellatix.android.guide.ao.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Launch, start screens, tab bar, start options menu, call entry, about. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent next(android.app.Activity pActivity) {
        // Drains posted work first; getNextStartedActivity then takes the intent off the queue, so
        // each call yields the next intent or null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(pActivity).getNextStartedActivity();
    }

    static String target(Intent pIntent) {
        // A component in the app's own package gives a name such as ".TravelMenuActivity"; an
        // implicit intent like the dial one has no component, so its action is used.
        return pIntent.getComponent() != null ? pIntent.getComponent().getShortClassName() : pIntent.getAction();
    }

    @Test
    public void splashOpensStartScreenAfterTwoSecondsOrOnTap() {
        // Gaining focus starts the timer. Nothing has opened after 1900 ms, and by 2100 ms the
        // start screen has opened and the splash is finishing.
        ActivityController<SplashActivity> timed = Robolectric.buildActivity(SplashActivity.class).setup();
        timed.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(timed.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(".StartActivityTest", target(shadowOf(timed.get()).getNextStartedActivity()));
        assertTrue(timed.get().isFinishing());

        // A tap opens the start screen at once. Focus and three more seconds afterwards start no
        // second screen.
        SplashActivity tapped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tapped.findViewById(R.id.splash).performClick();
        assertEquals(".StartActivityTest", target(next(tapped)));
        tapped.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(tapped).getNextStartedActivity());

        // left before the two seconds passed and came back: the timer runs again
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onWindowFocusChanged(true);
        left.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
        left.restart().resume();
        left.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(".StartActivityTest", target(shadowOf(left.get()).getNextStartedActivity()));
    }

    @Test
    public void startScreenShowsHeaderRowsAndOpensEachEntry() {
        // The "Internet" extra is shown as a toast when the screen opens.
        Intent aIntent = new Intent().putExtra("Internet", "Internet Problem");
        StartActivityTest start = Robolectric.buildActivity(StartActivityTest.class, aIntent).setup().get();
        assertEquals("Internet Problem", ShadowToast.getTextOfLatestToast());
        assertNotNull(((ImageView) start.findViewById(R.id.contentdetailimage)).getDrawable());

        // The first child of LinearList holds the booking row and the first child of
        // LinearListContact holds the main entries.
        ViewGroup booking = (ViewGroup) ((ViewGroup) start.findViewById(R.id.LinearList)).getChildAt(0);
        ViewGroup main = (ViewGroup) ((ViewGroup) start.findViewById(R.id.LinearListContact)).getChildAt(0);
        assertEquals(1, booking.getChildCount());
        assertEquals("Booking", ((Button) booking.getChildAt(0)).getText().toString());
        ((Button) booking.getChildAt(0)).performClick();
        assertEquals(".BookingActivity", target(next(start)));

        // Parallel arrays: entry i must open screens[i]. Index 6, the hotline, has no component
        // and is matched by ACTION_DIAL.
        String[] headlines = {"Hotels", "Berlin guide", "Near me", "Map", "Weather", "My hostel", "Hotline"};
        String[] screens = {".TravelMenuActivity", ".TravelMenuActivity", ".AroundActivity", ".PoiMapActivity",
                ".WetterActivity", ".TravelDetailActivity", Intent.ACTION_DIAL};
        assertEquals(headlines.length, main.getChildCount());
        for (int i = 0; i < headlines.length; i++) {
            Button aButton = (Button) main.getChildAt(i);
            assertEquals(headlines[i], aButton.getText().toString());
            // Index 1 of the compound drawables is the top one, so each entry has an icon above
            // its text.
            assertNotNull(aButton.getCompoundDrawables()[1]);
            aButton.performClick();
            Intent aNext = next(start);
            assertEquals(headlines[i], screens[i], target(aNext));
            if (i == 6) {
                // the call entry dials its number
                assertEquals("tel:+493012345678", aNext.getDataString());
            }
        }

        // an entry whose list can't be loaded opens nothing, and the screen stays
        Button aMissing = new Button(start);
        // The entry reaches onClick through the view's tag, so a bare button with a tag can stand
        // for a real row.
        aMissing.setTag(missingEntry());
        start.onClick(aMissing);
        assertEquals(null, next(start));

        // a menu that failed to load leaves both rows empty
        StartActivityTest empty = Robolectric.buildActivity(StartActivityTest.class).get();
        empty.setContentView(R.layout.main_start);
        empty.initList();
        assertEquals(0, ((ViewGroup) ((ViewGroup) empty.findViewById(R.id.LinearList)).getChildAt(0)).getChildCount());

        // a short, dense screen (landscape) still gets both rows with their icons
        RuntimeEnvironment.setQualifiers("land-xhdpi");
        StartActivityTest wide = Robolectric.buildActivity(StartActivityTest.class).setup().get();
        Button aBooking = (Button) ((ViewGroup) ((ViewGroup) wide.findViewById(R.id.LinearList)).getChildAt(0)).getChildAt(0);
        assertNotNull(aBooking.getCompoundDrawables()[0]);
        Button aHotels = (Button) ((ViewGroup) ((ViewGroup) wide.findViewById(R.id.LinearListContact)).getChildAt(0)).getChildAt(0);
        assertNotNull(aHotels.getCompoundDrawables()[1]);
    }

    /** A main-menu entry whose content names a list that isn't there. */
    static TravelItem missingEntry() {
        TravelItem aItem = new TravelItem();
        aItem.setHeadline("Old guide");
        aItem.setScreentype("menu_screen_2");
        aItem.setContent("old_guide");
        return aItem;
    }

    @Test
    @Config(qualifiers = "small-ldpi")
    public void smallScreenGetsListStartWithoutSearchEntry() {
        // On a small screen the splash opens StartActivity, the list-based start, and not
        // StartActivityTest.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash).performClick();
        assertEquals(".StartActivity", target(next(splash)));

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView aList = start.getListView();
        // the header image plus eight entries; the search entry is left out
        assertEquals(1, aList.getHeaderViewsCount());
        // Nine positions: the header image plus eight entries.
        assertEquals(9, aList.getAdapter().getCount());
        // Position 1 is the first entry below the header.
        shadowOf(aList).performItemClick(1);
        assertEquals(".TravelMenuActivity", target(next(start)));

        // an entry whose list can't be loaded opens nothing, and the screen stays
        ListView aOther = new ListView(start);
        // A list whose only item is the missing entry; onItemClick takes the entry at position 0
        // of the given list.
        aOther.setAdapter(new ArrayAdapter<TravelItem>(start, 0, Arrays.asList(missingEntry())));
        start.onItemClick(aOther, null, 0, 0);
        assertEquals(null, next(start));
    }

    @Test
    public void tabBarButtonsOpenTheirScreens() {
        StartActivityTest start = Robolectric.buildActivity(StartActivityTest.class).setup().get();
        // Parallel arrays of tab buttons and the screens they must open, each checked for an icon
        // first.
        int[] buttons = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4};
        String[] screens = {".TravelMenuActivity", ".AroundActivity", ".PoiMapActivity", ".BookingActivity"};
        for (int i = 0; i < buttons.length; i++) {
            ImageButton aButton = (ImageButton) start.findViewById(buttons[i]);
            assertNotNull(aButton.getDrawable());
            aButton.performClick();
            assertEquals(screens[i], target(next(start)));
        }
    }

    @Test
    public void optionsMenuReachesEveryScreen() {
        StartActivityTest start = Robolectric.buildActivity(StartActivityTest.class).setup().get();
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_language));
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, next(start).getAction());
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_around));
        Intent around = next(start);
        assertEquals(".AroundActivity", target(around));
        // The "Near me" entry travels as a TravelItem extra under "tlc.travelitem".
        assertEquals("Near me", ((TravelItem) around
                .getSerializableExtra("tlc.travelitem")).getHeadline());
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_impressions));
        assertEquals(".ImpressionOverviewActivity", target(next(start)));
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_watchlist));
        assertEquals(".WatchlistOneActivity", target(next(start)));
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_search));
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_about));
        assertEquals(".InfoDialog", target(next(start)));
    }

    @Test
    public void aboutShowsBothImpressumSectionsWithWebsites() {
        // The dialog has two sections, each with a header and a website line; a tap on a website
        // line starts a VIEW intent for that address.
        InfoDialog about = Robolectric.buildActivity(InfoDialog.class).setup().get();
        assertEquals("Hotel data", ((android.widget.TextView) about.findViewById(R.id.infodialogheader1)).getText().toString());
        assertEquals("Wellatix", ((android.widget.TextView) about.findViewById(R.id.infodialogheader2)).getText().toString());
        about.findViewById(R.id.infodialogwebsite1).performClick();
        assertEquals("http://www.ao-hostels.example/imprint", next(about).getDataString());
        about.findViewById(R.id.infodialogwebsite2).performClick();
        Intent aSite = next(about);
        assertEquals(Intent.ACTION_VIEW, aSite.getAction());
        assertEquals("http://www.wellatix.example", aSite.getDataString());
    }
}
