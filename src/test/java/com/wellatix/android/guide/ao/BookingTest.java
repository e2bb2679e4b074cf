/*
 * Drives the booking flow through five activities under Robolectric: a search screen, a list of
 * free hotels, a per-hotel extras table, a summary, and a guest form that ends in a reservation
 * dialog. Before each test a local BookingService is started and set as the JVM's HTTP proxy, so
 * the activities' requests reach it; after each test it is stopped and the proxy properties are
 * cleared. Steps are chained by taking the intent a screen started from the application's shadow
 * and building the next activity from it. Replies arrive off the main thread, so helpers poll with
 * await() until a screen has filled in.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.stub.BookingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The five booking steps, with the booking stand-in behind the JVM's proxy. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void proxy() throws Exception {
        // Points plain HTTP at the loopback address; the port comes from the service started on
        // the next line.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0) returns the port the service listens on, and that port becomes the proxy port,
        // so every test talks to a fresh instance.
        System.setProperty("http.proxyPort", "" + BookingService.start(0));
    }

    @After
    public void reset() {
        // Stops the service before the proxy properties are cleared. Some tests have already
        // stopped it themselves to simulate a lost connection.
        BookingService.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ---------------------------------------------------------------- helpers

    private static void await(BooleanSupplier done) throws Exception {
        // The condition is checked before each round, so one that already holds costs nothing. It
        // is tried at most 300 times, each round idling the main looper 20 ms and sleeping 20 ms
        // of real time, which gives roughly 6 s for background replies.
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            // Idling runs callbacks posted to the main thread, and the real sleep lets network
            // threads finish. Both are needed because replies are produced on one and delivered on
            // the other.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // On timeout the failure message carries the latest toast, which is where the screens
        // report errors.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), ok);
    }

    /**
     * Waits until some activity start is recorded and checks its target class by full name.
     * getNextStartedActivity removes the intent it returns, so each started intent is seen by only
     * one call.
     */
    private static Intent next(Class<?> expected) throws Exception {
        // A one-element array lets the lambda hand the intent back out.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /**
     * Collects matching views depth-first in layout order, including the root itself. Callers rely
     * on this order when they index the result, for example counts.get(0) or dates.get(2).
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    /**
     * Finds the first button in the window whose label equals the given string resource, and fails
     * the test if there is none.
     */
    private static Button button(Activity a, int text) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class, new ArrayList<Button>()))
            if (a.getString(text).contentEquals(b.getText())) return b;
        throw new AssertionError("no button " + a.getString(text));
    }

    /** The page a WebView was given. */
    private static String page(WebView view) {
        // The shadow remembers the last loadDataWithBaseURL call, and its data is the HTML string
        // the screen rendered.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static void select(Spinner spinner, int position) {
        // Passing false sets the selection without animation. The looper is then idled so the
        // spinner's selection listener runs before the caller continues.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Step 1 from the raw city list (or a hotel): city, guests, category; returns the intent to step 2. */
    private static BookingActivity search(TravelItem hotel, int city, int guests, String category) throws Exception {
        // Without a hotel extra the city must be picked from the spinner. With one, the screen is
        // limited to that hotel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class);
        if (hotel != null) intent.putExtra("tlc.travelitem", hotel);
        BookingActivity a = Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
        Spinner cat = a.findViewById(R.id.spinner_categ);
        // The persons spinner begins at one guest, so 2 guests means position 1.
        select((Spinner) a.findViewById(R.id.spinner_persons), guests - 1);
        if (hotel == null) select((Spinner) a.findViewById(R.id.menu_screen_booking_spinner), city);
        // Categories are loaded for the chosen city, so this waits for more than the first entry.
        // The loop then skips position 0.
        await(() -> cat.getAdapter() != null && cat.getAdapter().getCount() > 1);
        // Each category entry is a String[] whose first element is the shown name. The one equal
        // to category is selected, and if none matches the selection is left as it was.
        for (int i = 1; i < cat.getAdapter().getCount(); i++)
            if (((String[]) cat.getAdapter().getItem(i))[0].equals(category)) select(cat, i);
        // The activity is returned, but the intent to step 2 must still be read with next().
        button(a, R.string.send).performClick();
        return a;
    }

    private static BookingAvailActivity avail(Intent toAvail) throws Exception {
        BookingAvailActivity a = Robolectric.buildActivity(BookingAvailActivity.class, toAvail).setup().get();
        // The list adapter is set only once the availability reply has been handled.
        await(() -> a.getListView().getAdapter() != null);
        return a;
    }

    /** Opens an extra's date dialog, ticks the given days and presses OK. */
    private static void pickDates(Button open, int... days) {
        // Clicking position d toggles that day in the multi-choice list, with 0 being the first
        // day. Called with no days, it opens the dialog and confirms it with nothing ticked.
        open.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int d : days) dialog.getListView().performItemClick(null, d, d);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler finish before the caller presses Add.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tapRow(BookingAvailActivity a, int row) throws Exception {
        ListView list = a.getListView();
        // Returns the intent to step 3 that the row tap starts.
        list.performItemClick(null, row, row);
        return next(BookingItemActivity.class);
    }

    /** Steps 1-3 for hotel 1 (Berlin, double room, 2 guests): 2 breakfasts on the one offered day. */
    private static Intent toSummary() throws Exception {
        search(null, 1, 2, "Double room");
        BookingItemActivity items = Robolectric.buildActivity(BookingItemActivity.class,
                tapRow(avail(next(BookingAvailActivity.class)), 0)).setup().get();
        View table = items.findViewById(R.id.tlayout);
        // The extras table is built after its reply arrives, so this waits for the first row.
        await(() -> ((ViewGroup) table).getChildCount() > 0);
        List<Spinner> counts = views(table, Spinner.class, new ArrayList<Spinner>());
        // The buttons open each extra's date dialog in layout order: 0 for breakfast, 1 for linen,
        // 2 for parking.
        List<Button> dates = views(table, Button.class, new ArrayList<Button>());
        assertEquals(1, views(table, CheckBox.class, new ArrayList<CheckBox>()).size()); // linen
        assertEquals(2, counts.size());                                                  // breakfast, parking
        // On the breakfast count spinner, position 2 means two breakfasts.
        select(counts.get(0), 2);
        // Each pass presses Add and expects the choose_date toast with no screen started. The
        // passes are: no date dialog opened yet, then breakfast's dialog confirmed empty, then
        // parking's dialog confirmed empty.
        for (int open : new int[] {-1, 0, 2}) {  // no dialog yet, breakfast's, parking's (1: linen's box), no day ticked
            if (open >= 0) pickDates(dates.get(open));
            items.findViewById(R.id.itemadd).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(items.getString(R.string.choose_date)));
            assertNull(shadowOf(items).getNextStartedActivity());
        }
        // Ticking the first offered day for the two breakfasts is what lets Add go through to the
        // summary.
        pickDates(dates.get(0), 0);             // breakfast's dialog again: its first day
        items.findViewById(R.id.itemadd).performClick();
        return next(BookingSumActivity.class);
    }

    private static BookingDataActivity data(Intent toData) {
        return Robolectric.buildActivity(BookingDataActivity.class, toData).setup().get();
    }

    /**
     * Fills the six text fields with the same text and sets the email separately. Country position
     * 1 is the first entry after position 0.
     */
    private static void fill(Activity a, String email, boolean agb) {
        int[] ids = {R.id.booking_edit_vorname, R.id.booking_edit_nachname, R.id.booking_edit_strasse,
                R.id.booking_edit_plz, R.id.booking_edit_ort, R.id.booking_edit_telefon};
        for (int id : ids) ((EditText) a.findViewById(id)).setText("Anna");
        ((EditText) a.findViewById(R.id.booking_edit_email)).setText(email);
        ((Spinner) a.findViewById(R.id.booking_spinner_land)).setSelection(1);
        ((CheckBox) a.findViewById(R.id.agb_accept)).setChecked(agb);
    }

    private static String send(BookingDataActivity a) throws Exception {
        // The reply to the reservation arrives asynchronously, so the text is read only once a
        // BookingDialog is showing. That is true for both a success and a refusal.
        a.findViewById(R.id.booking_finish).performClick();
        Dialog[] shown = new Dialog[1];
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof BookingDialog && shown[0].isShowing());
        return ((TextView) shown[0].findViewById(R.id.booking_last_text)).getText().toString();
    }

    // ---------------------------------------------------------------- the five steps

    @Test
    public void step1SearchLoadsCategoriesOfTheCityAndSendsTheChoice() throws Exception {
        // One guest in Berlin, asking for the family room category.
        search(null, 1, 1, "Family room");
        Intent toAvail = next(BookingAvailActivity.class);
        assertEquals("FZ", toAvail.getStringExtra("CategoryCode"));
        assertEquals(1, toAvail.getIntExtra("NumberOfGuests", 0));
        // from and to are in seconds and must lie one night apart, with a tolerance of an hour
        // either way.
        assertEquals(24 * 3600, toAvail.getLongExtra("to", 0) - toAvail.getLongExtra("from", 0), 3600);
        assertNotNull(toAvail.getStringExtra("session_id"));
    }

    @Test
    public void step1FromAHotelOffersOnlyThatHotelsCategories() throws Exception {
        // Entry 3 of the bundled hotel list is the Wien hotel.
        TravelItem hotel = TravelContentRepository.readContent(RuntimeEnvironment.getApplication().getResources(),
                R.raw.hotels, null).getTravelItems().get(3);                     // Wien: DZ, FZ
        BookingActivity a = search(hotel, 1, 1, "Double room");
        Spinner cat = a.findViewById(R.id.spinner_categ);
        // 3 entries: the leading entry at position 0 plus the hotel's two categories.
        assertEquals(3, cat.getAdapter().getCount());
        assertEquals("DZ", next(BookingAvailActivity.class).getStringExtra("CategoryCode"));
    }

    @Test
    public void step1WithAFixNearWienOffersThePositionFirst() throws Exception {
        // A GPS fix near Wien, delivered through the shadow LocationManager before the screen is
        // created.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.36);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        BookingActivity a = Robolectric.buildActivity(BookingActivity.class).setup().get();
        Spinner city = a.findViewById(R.id.menu_screen_booking_spinner), cat = a.findViewById(R.id.spinner_categ);
        assertEquals(a.getString(R.string.position), city.getSelectedItem());
        // The city spinner shows the position entry, and the category list that loads is Wien's.
        await(() -> cat.getAdapter() != null && cat.getAdapter().getCount() == 3);     // Wien: DZ, FZ
    }

    @Test
    public void step2ListsTheFreeHotelsWithNightsAndPrice() throws Exception {
        search(null, 1, 1, "Double room");
        ActivityController<BookingAvailActivity> c =
                Robolectric.buildActivity(BookingAvailActivity.class, next(BookingAvailActivity.class)).setup();
        BookingAvailActivity a = c.get();
        await(() -> a.getListView().getAdapter() != null);
        // Two free hotels for one guest in a Berlin double room. Each row is the TravelItem
        // itself.
        assertEquals(2, a.getListView().getAdapter().getCount());
        TravelItem first = (TravelItem) a.getListView().getAdapter().getItem(0);
        assertEquals("AO Berlin Hauptbahnhof", first.getCat());
        assertEquals("79.00 EUR", first.getPrice());
        // One night, because the search screen's default dates lie a day apart, as the first test
        // checks.
        assertTrue(first.getHeadline().startsWith("1 nights"));
        assertEquals("2", tapRow(a, 1).getStringExtra("HotelCode"));
        // Runs the lifecycle of returning from step 3; the title must come back as the step-2
        // title.
        c.pause().stop().restart().start().resume();        // back from step 3
        assertEquals(a.getString(R.string.booking_second_step_title), a.getTitle().toString());
    }

    @Test
    public void step3And4ExtrasGoIntoTheSummary() throws Exception {
        Intent toSum = toSummary();
        // The extras chosen in step 3 travel to the summary as a request fragment in the intent.
        assertTrue(toSum.getStringExtra("ItemforHttp").startsWith("ItemCode[]=1;2;"));
        BookingSumActivity sum = Robolectric.buildActivity(BookingSumActivity.class, toSum).setup().get();
        await(() -> sum.getListView().getAdapter() != null);
        assertEquals("AO Berlin Hauptbahnhof", ((TextView) sum.findViewById(R.id.contentdetailheader)).getText().toString());
        // Row 1 of the summary list carries the extras, rendered as HTML into a WebView.
        View row = sum.getListView().getAdapter().getView(1, null, sum.getListView());
        String description = page((WebView) row.findViewById(R.id.menu_screen_detail_text));
        assertTrue(description, description.contains("2 x Breakfast buffet") && description.contains("Total: 96.00 EUR"));
        sum.findViewById(R.id.hotel_details).performClick();
        // Hotel details opens the hotel screen for the booked hotel, whose first code is "1".
        assertEquals("1", ((TravelItem) next(TravelDetailListActivity.class)
                .getSerializableExtra("tlc.travelitem")).getCodes()[0]);
        sum.findViewById(R.id.booking_continue).performClick();
        // The session id from the search travels unchanged into the form.
        assertEquals(toSum.getStringExtra("session_id"), next(BookingDataActivity.class).getStringExtra("session_id"));
        // Parses a one-item reply with an empty ItemDescription element.
        assertEquals("Towel", BookingHelpers.getItemsFromXML("<result><data><ItemName>Towel</ItemName><ItemCode>9</ItemCode>"
                + "<ItemAvailability>1</ItemAvailability><ItemValueType>boolean</ItemValueType><ItemDescription></ItemDescription>"
                + "<ItemPrice>2.00 EUR</ItemPrice></data></result>", sum).get(0).getName()); // an extra with no description
    }

    @Test
    public void summaryLeftBeforeItHasLoaded() throws Exception {
        TravelItem hotel = TravelContentRepository.readContent(RuntimeEnvironment.getApplication().getResources(),
                R.raw.hotels, null).getTravelItems().get(1);
        BookingSumActivity sum;
        // Backlog 1 on loopback. The socket accepts the summary's request through the proxy but
        // never writes a reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // takes the request, never answers
            // Overrides the port set in proxy(); reset() clears it after the test.
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            sum = Robolectric.buildActivity(BookingSumActivity.class, new Intent().putExtra("session_id", "none")
                    .putExtra("tlc.travelitem", hotel)).setup().pause().stop().get();
        }
        // The dropped connection takes the no-connection path, which starts the start screen.
        next(StartActivityTest.class);                      // the closed connection: the no-connection path
        // Even without a summary the list is filled, from the hotel extra, and row 1 must still
        // render.
        await(() -> sum.getListView().getAdapter() != null); // the screen without a summary: the hotel's hours
        sum.getListView().getAdapter().getView(1, null, sum.getListView());
    }

    @Test
    public void step5ReservesWithTheCountryCodeAndKeepsTheEntries() throws Exception {
        BookingSumActivity sum = Robolectric.buildActivity(BookingSumActivity.class, toSummary()).setup().get();
        await(() -> sum.getListView().getAdapter() != null);
        sum.findViewById(R.id.booking_continue).performClick();
        ActivityController<BookingDataActivity> c =
                Robolectric.buildActivity(BookingDataActivity.class, next(BookingDataActivity.class)).setup();
        Intent[] terms = new Intent[1];
        // The terms link is known only once the form's own request has been answered, so the
        // button is clicked again on each round until it starts something.
        await(() -> {
            c.get().findViewById(R.id.get_agb).performClick();
            return (terms[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        assertEquals("http://map.guide-host.example/ao/agb.html", terms[0].getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // The form shows the summary page, including its total.
        assertTrue(page(c.get().findViewById(R.id.booking_webview)).contains("Total"));
        fill(c.get(), "anna@example.com", true);
        String text = send(c.get());
        // The reservation number begins with the hotel code, 1 here.
        assertTrue(text, text.contains("reservation number is AO-1-") && text.contains("Total: 96.00 EUR"));
        // After a successful reservation the dialog offers no step back.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.bookingdialog_step_back).getVisibility());
        // The dialog must show again when the screen is restarted, so the result is not lost by
        // leaving.
        c.pause().stop().restart();                         // left and come back to: the dialog shows again
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof BookingDialog && shown.isShowing());
        shown.findViewById(R.id.bookingdialog_main_menue).performClick();
        next(StartActivityTest.class);
        c.pause().stop();
        // A new form built from the same intent gets back the email and country entered before. No
        // new dialog is shown, so the latest dialog is still the old one.
        BookingDataActivity again = data(c.get().getIntent()); // the next booking: entries kept, no dialog
        assertEquals("anna@example.com", ((EditText) again.findViewById(R.id.booking_edit_email)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.booking_spinner_land)).getSelectedItemPosition());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void departureBeforeArrivalIsRefused() throws Exception {
        BookingActivity a = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // pickDate2 opens the departure date picker.
        a.findViewById(R.id.pickDate2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.dates_wrong), ShadowToast.getTextOfLatestToast());
        // Send is refused because no city was chosen, and the dates toast is replaced by the city
        // one.
        button(a, R.string.send).performClick();
        assertEquals(a.getString(R.string.choose_city), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksEmailFieldsAndTerms() throws Exception {
        // A form with no booking data behind it, so the terms link is never set.
        BookingDataActivity a = data(new Intent().putExtra("session_id", "none"));
        a.findViewById(R.id.get_agb).performClick();        // no terms link (yet): nothing opens
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.booking_finish).performClick();
        // An empty form is refused with three toasts.
        assertEquals(3, ShadowToast.shownToastCount());
        fill(a, "anna@example", true);
        a.findViewById(R.id.booking_finish).performClick();
        assertEquals(a.getString(R.string.Email_not_valid), ShadowToast.getTextOfLatestToast());
        fill(a, "anna@example.com", false);
        a.findViewById(R.id.booking_finish).performClick();
        assertEquals(a.getString(R.string.agb_not_accepted), ShadowToast.getTextOfLatestToast());
        // Two more refusals, one toast each, bring the count to 5, and no reservation dialog has
        // appeared.
        assertEquals(5, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BookingDialog);
        BookingService.stop();                              // no answer to the reservation
        fill(a, "anna@example.com", true);
        // With the service stopped, the reservation dialog shows the connection error text instead
        // of a result.
        assertEquals("Internet Problem", send(a));
    }

    @Test
    public void lastRoomIsRefusedToTheSecondGuestThenNothingIsAvailable() throws Exception {
        TravelItem wien = TravelContentRepository.readContent(RuntimeEnvironment.getApplication().getResources(),
                R.raw.hotels, null).getTravelItems().get(3);
        BookingDataActivity[] guests = new BookingDataActivity[2];
        // Two guests each reach a filled form before either sends, so both are competing for the
        // same room.
        for (int g = 0; g < 2; g++) {                      // hotel 5 has one double room and no extras
            search(wien, 1, 2, "Double room");
            // The extras screen is built but never touched. With no extras it goes on to the
            // summary by itself, and next() picks that up.
            Robolectric.buildActivity(BookingItemActivity.class, tapRow(avail(next(BookingAvailActivity.class)), 0)).setup();
            BookingSumActivity sum = Robolectric.buildActivity(BookingSumActivity.class, next(BookingSumActivity.class)).setup().get();
            await(() -> sum.getListView().getAdapter() != null);
            sum.findViewById(R.id.booking_continue).performClick();
            guests[g] = data(next(BookingDataActivity.class));
            fill(guests[g], "anna@example.com", true);
        }
        // The first guest gets the room under a number starting with hotel code 5.
        assertTrue(send(guests[0]).contains("AO-5-"));
        assertTrue(send(guests[1]).contains("just been booked"));
        // The refused guest is offered a step back.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.bookingdialog_step_back).getVisibility());
        search(wien, 1, 2, "Double room");
        BookingAvailActivity a = avail(next(BookingAvailActivity.class));
        // A new search finds nothing free and reports it in an alert.
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.nothing_available), shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming that alert finishes the list screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void noConnectionReturnsToTheStartScreen() throws Exception {
        BookingActivity a = Robolectric.buildActivity(BookingActivity.class).setup().get();
        Spinner city = a.findViewById(R.id.menu_screen_booking_spinner), cat = a.findViewById(R.id.spinner_categ);
        select(city, 1);
        await(() -> cat.getAdapter() != null && cat.getAdapter().getCount() > 1);
        // A Berlin category is selected before the connection goes.
        select(cat, 1);                                     // a Berlin category, then München without a connection
        BookingService.stop();
        // Choosing München needs a fresh category request, which now fails and sends the app to
        // the start screen with the error text.
        select(city, 2);
        assertEquals("Internet Problem", next(StartActivityTest.class).getStringExtra("Internet"));
        // The failed request clears the old adapter, so no Berlin category can be sent for
        // München.
        await(() -> cat.getAdapter() == null);              // Berlin's categories are gone
        button(a, R.string.send).performClick();
        assertEquals(a.getString(R.string.choose_cat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
