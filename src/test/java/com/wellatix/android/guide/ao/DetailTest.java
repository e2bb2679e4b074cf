/*
 * Tests the detail screens reached from the start screen's lists: the place screen
 * TravelDetailActivity, the hotel screen TravelDetailListActivity, a copy of the hotel screen, and
 * the header helper. Screens are reached either by walking the lists from a start entry with
 * fromList(), or by building an activity directly from a hand-made TravelItem in the intent. The
 * tests check the rows built from the item's fields, the intents the footer buttons start (read
 * with StartTest.next and StartTest.target), how image taps resize or open images, and state kept
 * in shared preferences or the watchlist.
 */
package com.wellatix.android.guide.ao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.HeaderHelperAO;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchOneRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screens, opened from the lists of the start screen's entries. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Starts from the intent of the named start entry. For each row it opens a TravelMenuActivity
     * with the current intent and taps that row, so ("Berlin guide", 1, 2) taps row 1 of the first
     * list and then row 2 of the next. The last intent opens the detail screen.
     */
    private static Intent fromList(String pStartEntry, int... pRows) throws Exception {
        Intent aIntent = MenuListTest.startEntry(pStartEntry);
        for (int aRow : pRows) {
            aIntent = MenuListTest.tap(MenuListTest.open(TravelMenuActivity.class, aIntent), aRow);
        }
        return aIntent;
    }

    private static String text(View pView, int pId) {
        return ((TextView) pView.findViewById(pId)).getText().toString();
    }

    private static int drawable(String pName) {
        Context aContext = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for a name with no drawable, which would make the later equality
        // checks fail.
        return aContext.getResources().getIdentifier(pName, "drawable", aContext.getPackageName());
    }

    @Test
    public void placeDetailShowsRowsFooterAndKeepsTextSize() throws Exception {
        // Stores text size 18 before the screen is built, so the screen has to read it from these
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("tlcdetail", 0).edit()
                .putInt("tlcdetail.textsize", 18).commit();
        ActivityController<TravelDetailActivity> controller =
                Robolectric.buildActivity(TravelDetailActivity.class, fromList("Berlin guide", 1, 2)).setup();
        TravelDetailActivity detail = controller.get();
        assertEquals("Fernsehturm", text(detail.getWindow().getDecorView(), R.id.contentdetailheader));
        // The list carries a header, so the rows are counted on the wrapped adapter.
        HeaderViewListAdapter aAdapter = (HeaderViewListAdapter) detail.getListView().getAdapter();
        assertEquals(4, aAdapter.getWrappedAdapter().getCount());
        View aPrice = aAdapter.getWrappedAdapter().getView(3, null, detail.getListView());
        assertEquals("Adults 22.50 EUR", text(aPrice, R.id.menu_screen_detail_text));
        // The stored size reaches the row text.
        assertEquals(18f, ((TextView) aPrice.findViewById(R.id.menu_screen_detail_text)).getTextSize(), 0.1f);

        // This place has no website, so that footer button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.contentdetailfooterwebsite).getVisibility());
        detail.findViewById(R.id.contentdetailfooterphone).performClick();
        assertEquals("tel:+4930247575875", StartTest.next(detail).getDataString());
        detail.findViewById(R.id.contentdetailfooteremail).performClick();
        assertEquals("mailto:info@tv-tower.example", StartTest.next(detail).getDataString());
        detail.findViewById(R.id.button_maps).performClick();
        // The map button opens PoiMapActivity.
        assertEquals(".PoiMapActivity", StartTest.target(StartTest.next(detail)));

        ImageView aImage = (ImageView) detail.findViewById(R.id.contentdetailimage);
        int aCollapsed = aImage.getHeight();
        // The first tap lifts the image's height cap to 10000 so it grows. The second tap restores
        // the collapsed height and marks the image with the tag "min".
        aImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, aImage.getMaxHeight());
        assertTrue(aImage.getHeight() > aCollapsed);
        aImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("min", aImage.getTag());
        assertEquals(aCollapsed, aImage.getHeight());

        // Pausing writes the text size back, and it stays at 18.
        controller.pause();
        assertEquals(18, RuntimeEnvironment.getApplication().getSharedPreferences("tlcdetail", 0)
                .getInt("tlcdetail.textsize", 0));
    }

    @Test
    public void detailImageInLandscapeAndItemWithoutDescription() throws Exception {
        Intent aIntent = fromList("Berlin guide", 1, 1);
        // Switches to landscape after the intent is built and before the screen is, so only the
        // detail screen sees the new orientation.
        RuntimeEnvironment.setQualifiers("+land");
        TravelDetailActivity detail = Robolectric.buildActivity(TravelDetailActivity.class, aIntent).setup().get();
        detail.findViewById(R.id.contentdetailimage).performClick();
        Intent aView = StartTest.next(detail);
        assertEquals(".ImpressionViewActivity", StartTest.target(aView));
        // In landscape, tapping the image opens a full view of its drawable instead of resizing
        // it.
        assertEquals(drawable("place_gate"), aView.getIntExtra("imp.resourceid", 0));

        // An item with only a headline.
        TravelItem aBare = new TravelItem();
        aBare.setHeadline("No text");
        // The screen forwards to AroundActivity in create(), so the rest of the lifecycle is
        // skipped.
        TravelDetailActivity bare = Robolectric.buildActivity(TravelDetailActivity.class,
                new Intent().putExtra("tlc.travelitem", aBare)).create().get();
        Intent aAround = StartTest.next(bare);
        assertEquals(".AroundActivity", StartTest.target(aAround));
        assertTrue(aAround.getBooleanExtra("target", false));
        // The forwarded item's content is "city", and the empty screen finishes itself.
        assertEquals("city", ((TravelItem) aAround.getSerializableExtra("tlc.travelitem")).getContent());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void hotelDetailBuildsRowsSectionsAndFooter() throws Exception {
        TravelDetailListActivity hotel =
                Robolectric.buildActivity(TravelDetailListActivity.class, fromList("Hotels", 1)).setup().get();
        // The title comes from the hotel's cat field and the header from its name.
        assertEquals("Berlin", hotel.getTitle().toString());
        assertEquals("AO Berlin Hauptbahnhof", text(hotel.getWindow().getDecorView(), R.id.contentdetailheader));

        ViewGroup aRows = (ViewGroup) ((ViewGroup) hotel.findViewById(R.id.LinearList)).getChildAt(0);
        // Seven rows are built from the description. Plain text gives a text row, "label:value"
        // gives label and value, and an image value gives an icon.
        assertEquals(7, aRows.getChildCount());
        assertEquals("Five minutes from the main station.", text(aRows.getChildAt(0), R.id.menu_screen_detail_list_text));
        assertEquals("Beds", text(aRows.getChildAt(1), R.id.menu_screen_detail_list_text));
        assertEquals("520 in total", text(aRows.getChildAt(1), R.id.menu_screen_detail_list_text_value));
        ImageView aCheck = (ImageView) aRows.getChildAt(2).findViewById(R.id.menu_screen_detail_list_icon);
        assertEquals(drawable("prop_checkbox"), shadowOf(aCheck.getDrawable()).getCreatedFromResId());
        ImageView aBar = (ImageView) aRows.getChildAt(3).findViewById(R.id.menu_screen_detail_list_icon);
        assertEquals(drawable("prop_bar"), shadowOf(aBar.getDrawable()).getCreatedFromResId());
        assertEquals("Check-in: from 15 h", text(aRows.getChildAt(4), R.id.menu_screen_detail_list_text));
        // Row 5 has no text view.
        assertEquals(null, aRows.getChildAt(5).findViewById(R.id.menu_screen_detail_list_text));
        ViewGroup aContact = (ViewGroup) ((ViewGroup) hotel.findViewById(R.id.LinearListContact)).getChildAt(0);
        assertEquals("Lehrter Straße 12\n10557 Berlin", text(aContact.getChildAt(0), R.id.menu_screen_detail_text));
        assertEquals(1, ((ViewGroup) hotel.findViewById(R.id.LinearListHours)).getChildCount());
        assertEquals(1, ((ViewGroup) hotel.findViewById(R.id.LinearListPrice)).getChildCount());

        hotel.findViewById(R.id.contentdetailfooterphone).performClick();
        ShadowAlertDialog aChooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A hotel with two phone numbers asks which to dial. Item 1 is the second number.
        assertEquals(2, aChooser.getItems().length);
        aChooser.clickOnItem(1);
        assertEquals("tel:+493011100002", StartTest.next(hotel).getDataString());
        hotel.findViewById(R.id.contentdetailfooteremail).performClick();
        assertEquals("mailto:berlin-hbf@ao-hostels.example", StartTest.next(hotel).getDataString());
        hotel.findViewById(R.id.contentdetailfooterwebsite).performClick();
        assertEquals("http://www.ao-hostels.example/berlin-hauptbahnhof", StartTest.next(hotel).getDataString());
        hotel.findViewById(R.id.contentdetailfooteryoutube).performClick();
        assertEquals("http://video.ao-hostels.example/berlin-hauptbahnhof", StartTest.next(hotel).getDataString());
        hotel.findViewById(R.id.contentdetailfooterbooking).performClick();
        Intent aBooking = StartTest.next(hotel);
        assertEquals(".BookingActivity", StartTest.target(aBooking));
        assertEquals("1", ((TravelItem) aBooking.getSerializableExtra("tlc.travelitem")).getCodes()[0]);
        hotel.findViewById(R.id.contentdetailimage).performClick();
        // Tapping the image opens a slideshow named after the hotel's images.
        assertEquals("images_1", StartTest.next(hotel).getStringExtra("slideshow"));
        hotel.findViewById(R.id.slideshow).performClick();
        assertEquals(".ImpressionGalleryActivity", StartTest.target(StartTest.next(hotel)));

        View aAdd = hotel.findViewById(R.id.contentdetailfooterwatchlistadd);
        aAdd.performClick();
        // Adding to the watchlist hides the add button.
        assertEquals(View.GONE, aAdd.getVisibility());
        assertEquals("Added to my hostel", ShadowToast.getTextOfLatestToast());
        // read back from watchlist.tlc: the address keeps both its lines
        TravelItem aWatched = new WatchOneRepository(RuntimeEnvironment.getApplication()).getWatchlist().get(0);
        assertEquals("AO Berlin Hauptbahnhof", aWatched.getHeadline());
        assertEquals("Lehrter Straße 12\n10557 Berlin", aWatched.getContactData());
    }

    @Test
    public void hotelDetailWithoutBookingTelblockOrSlideshow() {
        TravelItem aItem = new TravelItem();
        aItem.setCodes(new String[] {"9"});
        aItem.setCat("Wien");
        // A single "label:value" line whose value ends in ".PNG".
        aItem.setDescription("Pool:Pool.PNG");
        aItem.setPhone("+4311");
        aItem.setImage("hotel_5");
        TravelDetailListActivity hotel = Robolectric.buildActivity(TravelDetailListActivity.class,
                new Intent().putExtra("tlc.travelitem", aItem)).setup().get();
        assertEquals("Wien", text(hotel.getWindow().getDecorView(), R.id.contentdetailheader));
        ViewGroup aRows = (ViewGroup) ((ViewGroup) hotel.findViewById(R.id.LinearList)).getChildAt(0);
        // the extension check is case-sensitive: no prop_ icon, the value is shown as text
        assertEquals("Pool.PNG", text(aRows.getChildAt(0), R.id.menu_screen_detail_list_text_value));
        // No contact data, so the contact section stays empty. There is no booking flag or
        // slideshow either.
        assertEquals(0, ((ViewGroup) hotel.findViewById(R.id.LinearListContact)).getChildCount());
        assertEquals(View.GONE, hotel.findViewById(R.id.contentdetailfooterbooking).getVisibility());
        assertEquals(View.GONE, hotel.findViewById(R.id.slideshow).getVisibility());
        hotel.findViewById(R.id.contentdetailfooterphone).performClick();
        // With a single number, tapping dials it directly with no chooser.
        assertEquals("tel:+4311", StartTest.next(hotel).getDataString());
        hotel.findViewById(R.id.contentdetailimage).performClick();
        Intent aView = StartTest.next(hotel);
        assertEquals(".ImpressionViewActivity", StartTest.target(aView));
        // Without a slideshow the image opens a single view by image name.
        assertEquals("hotel_5", aView.getStringExtra("ImageName"));
        assertFalse(aView.hasExtra("slideshow"));
    }

    @Test
    public void watchedHotelShowsPhoneForTelblockAndBookingForTheFlag() {
        TravelItem aItem = new TravelItem();
        aItem.setCodes(new String[] {"8"});
        aItem.setHeadline("AO Graz");
        aItem.setCat("Graz");
        aItem.setDescription("Quiet");
        aItem.setTelblock(new String[] {"Desk#+43316"});
        // Puts the hotel on the watchlist first, so the screen opens as a watched item.
        assertTrue(new WatchOneRepository(RuntimeEnvironment.getApplication()).addWatchItem(aItem));
        Intent aIntent = new Intent().putExtra("tlc.travelitem", aItem);
        TravelDetailListActivity hotel = Robolectric.buildActivity(TravelDetailListActivity.class, aIntent).setup().get();
        // With a telblock the phone button is shown.
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.contentdetailfooterphone).getVisibility());
        aItem.setTelblock(null);
        hotel = Robolectric.buildActivity(TravelDetailListActivity.class,
                aIntent.putExtra("tlc.travelitem", aItem).putExtra("booking", true)).setup().get();
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.contentdetailfooterbooking).getVisibility());
    }

    @Test
    public void detailCopyHandsParagraphsAndImagesToTheWebView() {
        TravelItem aItem = new TravelItem();
        aItem.setCodes(new String[] {"9"});
        // Three lines: a label with an image, a label with text, and plain text holding a
        // percent-encoded colon.
        aItem.setDescription("Gate:place_gate.png\nOpen:9-17\nQuiet rooms, check-in 15%3A00");
        // Only create() runs, so the row views are supplied by hand below.
        CopyOfTravelDetailListActivity_fsalkj copy = Robolectric.buildActivity(CopyOfTravelDetailListActivity_fsalkj.class,
                new Intent().putExtra("tlc.travelitem", aItem)).create().get();
        LinearLayout aRow = new LinearLayout(copy);
        aRow.addView(new TextView(copy));
        aRow.getChildAt(0).setId(R.id.menu_screen_detail_header);
        WebView aWeb = new WebView(copy);
        aWeb.setId(R.id.menu_screen_detail_text);
        aRow.addView(aWeb);
        ((HeaderViewListAdapter) copy.getListView().getAdapter()).getWrappedAdapter().getView(0, aRow, null);
        String aHtml = shadowOf(aWeb).getLastLoadDataWithBaseURL().data;
        // A ".png" value becomes the label followed by an img tag in a left-to-right paragraph.
        assertTrue(aHtml, aHtml.startsWith("Gate<p dir=\"ltr\"><img src=\"place_gate.png\">"));
        // Plain text is percent-decoded and wrapped in its own paragraph, so "15%3A00" shows as
        // "15:00".
        assertTrue(aHtml, aHtml.endsWith("<p>Quiet rooms, check-in 15:00</p>"));
    }

    @Test
    public void headerTwinImageTapCapsThenLiftsItsHeight() {
        ListActivity aList = Robolectric.buildActivity(ListActivity.class).setup().get();
        // An empty adapter, so the header view is list position 0.
        aList.setListAdapter(new ArrayAdapter<String>(aList, 0));
        TravelItem aIntro = new TravelItem();
        aIntro.setImage("place_gate");
        new HeaderHelperAO(aList).setupHeader(aIntro);
        ImageView aImage = (ImageView) aList.getListView().getAdapter().getView(0, null, aList.getListView())
                .findViewById(R.id.contentmainimage);
        // The reference height is the display height. For example, on an 800-pixel display the
        // first tap caps the image at 200, and the second lifts the cap back to 800.
        int aHeight = aList.getWindowManager().getDefaultDisplay().getHeight();
        aImage.performClick();
        assertEquals(aHeight / 4, aImage.getMaxHeight());
        aImage.performClick();
        assertEquals(aHeight, aImage.getMaxHeight());
    }
}
