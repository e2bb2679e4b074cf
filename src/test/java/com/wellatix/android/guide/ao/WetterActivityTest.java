/*
 * Tests the weather screen against a local WeatherService, which the JVM reaches because the HTTP
 * proxy properties point at the port the service returns. Each test opens WetterActivity through
 * DisplayController.handle with an entry built as the main menu has it. It then polls with await
 * until the list adapter is filled or replaced, because the forecast arrives after setup. rows
 * renders every row through the adapter to compare the texts as shown. The before and after
 * methods start and stop the service, clear the proxy properties and restore the default locale
 * that one test switches.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.menuadapter.MenuScreenWetterAdapter;
import com.wellatix.android.guide.ao.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.stub.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The main menu's weather entry, with the weather stand-in behind the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public class WetterActivityTest {
    /**
     * Taken when the test object is built, before any test changes it, so reset can restore it
     * after the German update test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void proxy() throws Exception {
        // http.proxyHost and http.proxyPort are the standard JVM properties that send plain HTTP
        // connections through a proxy, here the local service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + WeatherService.start(0));
    }

    @After
    public void reset() {
        // The service is stopped and the properties cleared so the next test starts its own
        // service on a fresh port.
        WeatherService.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Locale.setDefault(locale);
    }

    /** The weather entry as raw/main_menu_travel has it, opened the way the start screen does. */
    private WetterActivity open(String codes) throws Exception {
        TravelItem entry = new TravelItem();
        entry.setHeadline("Weather");
        entry.setScreentype("menu_screen_wetter");
        entry.setContent("wetter");
        // Codes are split on '#', so "BER#MUC#VIE" gives three codes, of which only the first
        // city's forecast is expected.
        entry.setCodes(codes.split("#"));
        // The entry must route to WetterActivity, and the intent it returns is the one the
        // activity is built from.
        Intent intent = DisplayController.handle(RuntimeEnvironment.getApplication(), entry);
        assertEquals(WetterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WetterActivity.class, intent).setup().get();
    }

    /**
     * Checks done before each looper run and 20 ms sleep, up to 500 rounds or about ten seconds.
     * The assignment inside the loop condition keeps the last result, so assertTrue fails only if
     * the condition never held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    /** Icon, day, text, min and max of every row as shown. */
    private static List<String> rows(WetterActivity activity) {
        // Passing null as the convert view makes the adapter inflate a new row each time, and each
        // row must show an icon.
        ListAdapter adapter = activity.getListView().getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.getListView());
            assertNotNull(((ImageView) row.findViewById(R.id.menu_screen_wetter_icon)).getDrawable());
            // Each row becomes the list text "[cat, description, type2, type1]"; the regex below
            // reads type2 as the minimum and type1 as the maximum.
            rows.add(Arrays.asList(text(row, R.id.menu_screen_wetter_cat),
                    text(row, R.id.menu_screen_wetter_description),
                    text(row, R.id.menu_screen_wetter_type2), text(row, R.id.menu_screen_wetter_type1)).toString());
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Listed means an adapter is set and it has at least one row.
     */
    private static boolean listed(WetterActivity activity) {
        return activity.getListView().getAdapter() != null && activity.getListView().getAdapter().getCount() > 0;
    }

    @Test
    public void weatherEntryListsTheForecastOfItsFirstCity() throws Exception {
        final WetterActivity berlin = open("BER#MUC#VIE");
        await(() -> listed(berlin));
        List<String> ber = rows(berlin);
        assertEquals(5, ber.size());
        // The first row must show a day word, a word and a number, lowercase weather text, then
        // "Min." and "Max." values as optionally negative whole numbers followed by a degree sign
        // and " c".
        assertTrue(ber.get(0), ber.get(0).matches("\\[\\w+, \\w+ \\d+, [a-z ]+, Min\\. -?\\d+\u00B0 c, Max\\. -?\\d+\u00B0 c\\]"));
        // The fetched forecast is saved to the app's private files under the lowercase city code
        // with ".tlc".
        assertTrue(Arrays.asList(berlin.fileList()).contains("ber.tlc"));
        assertEquals("Weather", berlin.getTitle().toString());
        assertEquals("Weather", ((TextView) berlin.findViewById(R.id.footer_text)).getText().toString());
        // a failed fetch keeps the stored forecast
        WeatherService.stop();
        // With the service stopped this fetch fails, and the file written earlier must still read
        // back with five days.
        ContentFromWetterInterface.getTravelItemAndSafe(berlin, "BER");
        assertEquals(5, TravelContentRepository.readContent(berlin, "ber.tlc").getTravelItems().size());
        // a recycled row for a day without a maximum ("type=4") hides the old maximum
        View row = berlin.getListView().getAdapter().getView(0, null, berlin.getListView());
        TravelItem day = new TravelItem();
        day.setTypes(new String[] { "4" });
        // The row from the first forecast is passed back in as the convert view for a day typed
        // "4", so the old maximum view must be hidden, not left showing.
        new MenuScreenWetterAdapter(berlin, R.layout.menu_screen_wetter, Arrays.asList(day)).getView(0, row, berlin.getListView());
        assertEquals(View.GONE, row.findViewById(R.id.menu_screen_wetter_type1).getVisibility());
    }

    @Test
    public void updateButtonFetchesAgainAndShowsTheNewAnswer() throws Exception {
        final WetterActivity activity = open("VIE");
        await(() -> listed(activity));
        // The first adapter is kept so the wait below can tell when the update has set a new one.
        final ListAdapter first = activity.getListView().getAdapter();
        // German is set before the update so the new answer's rows are formatted in that locale.
        Locale.setDefault(Locale.GERMAN);
        activity.findViewById(R.id.update_wheater).performClick();
        await(() -> activity.getListView().getAdapter() != first);
        // German rows start with a two-letter day abbreviation and a dot, then a day and month as
        // two digits each, each followed by a dot.
        assertTrue(rows(activity).get(0), rows(activity).get(0).matches("\\[\\w\\w\\. \\d\\d\\.\\d\\d\\., \\w.*"));
    }

    @Test
    public void withoutConnectionGoesToTheStartScreenWithInternetProblem() throws Exception {
        // Stopping the service before opening makes the first fetch fail.
        WeatherService.stop();
        final WetterActivity activity = open("BER");
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(StartActivityTest.class.getName(), started[0].getComponent().getClassName());
        // The failure sends the app to the start screen with "Internet Problem" in the "Internet"
        // extra.
        assertEquals("Internet Problem", started[0].getStringExtra("Internet"));
        // once the service answers again, an update lists the forecast and stays on this screen
        System.setProperty("http.proxyPort", "" + WeatherService.start(0));
        final ListAdapter failed = activity.getListView().getAdapter();
        activity.findViewById(R.id.update_wheater).performClick();
        await(() -> activity.getListView().getAdapter() != failed);
        assertEquals(5, activity.getListView().getAdapter().getCount());
        // After the successful update no further screen may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
