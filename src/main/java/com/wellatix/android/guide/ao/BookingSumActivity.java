/*
 * Shows a hotel's booking summary step. onCreate reads a session id, an optional extra query
 * string and a TravelItem from the intent extras. init then starts a background thread that
 * fetches summary XML from a proxy, replaces the item's headline and description, and builds the
 * list adapter; it then posts list and header/footer setup to the UI thread. The item's earlier
 * description is kept so it can be put back before the hotel details screen opens. The footer
 * buttons lead to hotel details or to the booking data step, and the list text size is saved to
 * preferences on pause.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.BookingDetailAdapter;
import com.wellatix.android.guide.ao.content.Detail;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

public class BookingSumActivity extends ListActivity {

    /**
     * Stays null until the background thread has run initAdapter, which is why onPause checks it
     * first.
     */
    private BookingDetailAdapter mListAdapter;
    private TravelItem mTravelItem;
    private WatchlistRepository mWatchlistHandler;
    /**
     * Sent URI-encoded in every summary request and passed on unchanged to BookingDataActivity.
     */
    private String session_id;
    /**
     * Optional; when present it is appended as-is after an "&" to the summary request URL.
     */
    private String itemForHttp;
    /**
     * Holds the item's description from before the server's FullDescription replaced it, so
     * showHotelDetails can restore it.
     */
    private String description;

    @SuppressWarnings("unused")
    private TravelItem mTravelItemForHotelDetails;

    private static final int MENU_PHONE = 1;
    private static final int MENU_EMAIL = 2;
    private static final int MENU_WEBSITE = 3;
    private static final int MENU_ADDTOWATCHLIST = 4;
    private static final int MENU_TEXTBIGGER = 10;
    private static final int MENU_TEXTSMALLER = 11;
    /**
     * Name of the preferences file that stores the list text size, read under the key below.
     */
    private static final String DETAIL = "tlcdetail";
    private static final String DETAIL_TEXTSIZE = "tlcdetail.textsize";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The launching intent must carry extras, because aBundle is dereferenced at once.
        Bundle aBundle = getIntent().getExtras();
        itemForHttp = aBundle.getString("ItemforHttp");
        session_id = aBundle.getString("session_id");
        // mTravelItem must be set before init, since both initFooter and initFromHttp read it.
        mTravelItem = (TravelItem) aBundle.get(BundleId.TLC_ITEM);
        // The title is set before init because initFooter copies it into the footer text.
        setTitle(getString(R.string.booking_fourth_step_title));
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If loading has not finished there is no adapter yet, so the saved size keeps its
        // previous value.
        if (mListAdapter != null) updateTextSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void init() {
        // The layout must be in place before initFooter looks up footer_stub.
        setContentView(R.layout.main);
        initFooter();
        setProgressBarIndeterminateVisibility(true);
        // Network access and adapter creation stay off the main thread. initList touches views, so
        // it is posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                initFromHttp();
                initAdapter();
                runOnUiThread(new Runnable() {
                    public void run() {
                        initList();
                        Log.d("Test", "hier");
                        setProgressBarIndeterminateVisibility(false);
                    }
                });
            }

        }, "Loading and calculate");
        thread.start();
        // This is assigned after start(), but initList reads it only in the posted runnable. That
        // runnable cannot run until onCreate has returned on the UI thread.
        mWatchlistHandler = new WatchlistRepository(getApplicationContext());

    }

    public void initFromHttp() {
        String xml;

        // Both branches request the same summary for the item's first hotel code; the second
        // branch adds itemForHttp's parameters to the query.
        if (itemForHttp == null) {
        xml =
                BookingHelpers.getXmlFrom(
                        "http://map.guide-mobile.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="
                                + Uri.encode(session_id) + "&HotelCode="
                                + mTravelItem.getCodes()[0]
                                + "&request_id=getBookingSummary",
                        getApplicationContext());
        } else {
            xml =
                    BookingHelpers.getXmlFrom(
                            "http://map.guide-mobile.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="
                                    + Uri.encode(session_id) + "&HotelCode="
                                    + mTravelItem.getCodes()[0]
                                    + "&request_id=getBookingSummary&"
                                    + itemForHttp,
                            getApplicationContext());

        }
        // Any exception is only logged, so the adapter is still built from whatever the item holds
        // at that point.
        try {
            mTravelItem.setHeadline(BookingHelpers
                    .getfromXMLSingle(xml, "HotelName", this));
            // keep the original description for the hotel details view
            description = mTravelItem.getDescription();
            mTravelItem.setDescription(BookingHelpers.getfromXMLSingle(xml, "FullDescription", this));
            Log.d("BookingSumActivity", "AO BookingSum  Description "+ mTravelItem.getDescription());
        }catch (Exception e){
            Log.d("Was ist hier los:","AO BookingSum Activity Error " + e.getMessage() + e.getClass().toString());
        }
    }

    void initFooter() {
        // The footer_map layout is inflated into the stub, and its text shows the activity title.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        FooterHelper.adaptMap(this, aView, mTravelItem);
    }

    void initAdapter() {
        // This runs on the background thread after initFromHttp, so the details reflect the
        // downloaded description.
        List<Detail> aDetails = createDetails();
        mListAdapter = new BookingDetailAdapter(this,
                R.layout.menu_screen_detail_booking, aDetails);
        // Starts from the saved size, 14 if none was ever stored.
        mListAdapter.setTextSize(loadTextSize());
    }

    void initList() {
        final ListView aListView = getListView();
        View aHeaderView = LayoutInflater.from(this).inflate(
                R.layout.content_detail_header, null);
        // The header is passed as not selectable, while the footer below is added as selectable.
        aListView.addHeaderView(aHeaderView, null, false);

        // Header and footer views are added before setAdapter, the order older Android ListView
        // versions require.
        if (isDetailFooterNecessary()) {
            View aFooterView = LayoutInflater.from(this).inflate(
                    R.layout.content_booking_detail_footer, null);
            aListView.addFooterView(aFooterView, null, true);
        }
        aListView.setDivider(null);
        aListView.setClickable(false);
        aListView.setSelector(R.drawable.view_item_selector);
        aListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        aListView.setAdapter(mListAdapter);
        registerForContextMenu(aListView);
        initDetailHeader();

        // This is the same check as above, so the footer buttons are set up only when the footer
        // view was added.
        if (isDetailFooterNecessary()) {
            initDetailFooter();
        }
    }

    private void initDetailHeader() {
        ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);

        if (aImageView != null) {
            boolean aShowImage = false;

            // The image name is looked up as a drawable in this package; an identifier of 0 means
            // no such drawable, and the image stays hidden.
            if (mTravelItem.getImage() != null) {
                final int aIdentifier = getResources().getIdentifier(
                        mTravelItem.getImage(), "drawable", BundleId.PACKAGE_NAME);

                if (aIdentifier != 0) {
                    // The tag holds either "min" for the collapsed state or the collapsed height
                    // as an Integer.
                    aImageView.setTag("min");
                    aImageView.setImageResource(aIdentifier);
                    aImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // In landscape a tap opens the image full screen; in portrait it
                            // toggles the image size in place.
                            if (isLandscape()) {
                                showImpressionView(aIdentifier);
                            } else {
                                // For example, a tap at 200 px height stores 200 and lifts the max
                                // height to 10000 so the full image shows. The next tap sets the
                                // max back to 200 and the tag back to "min".
                                if ("min".equals(aImageView.getTag())) {
                                    aImageView.setTag(aImageView
                                            .getHeight());
                                    aImageView.setMaxHeight(10000);
                                } else {
                                    aImageView.setMaxHeight((Integer) aImageView
                                            .getTag());
                                    aImageView.setTag("min");
                                }
                                aImageView.requestLayout();
                            }
                        }
                    });
                    aShowImage = true;
                }
            }

            if (aShowImage) {
                aImageView.setVisibility(View.VISIBLE);
            } else {
                aImageView.setVisibility(View.GONE);
            }
        }

        TextView aTextView = (TextView) findViewById(R.id.contentdetailheader);

        // The headline falls back to the category when no headline is set.
        if (mTravelItem.getHeadline() != null) {
            aTextView.setText(mTravelItem.getHeadline());
        } else {
            aTextView.setText(mTravelItem.getCat());
        }
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isDetailFooterNecessary() {
        // The footer is needed if the item has any contact detail or is not yet on the watchlist.
        return mTravelItem.getPhone() != null
                || mTravelItem.getEmail() != null
                || mTravelItem.getWebsite() != null
                || !mWatchlistHandler.contains(mTravelItem);
    }

    private void initDetailFooter() {
        Button aDetailsButton = (Button) findViewById(R.id.hotel_details);
        // Both buttons come from the footer layout and are made visible only here.
        aDetailsButton.setVisibility(View.VISIBLE);
        aDetailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showHotelDetails();
            }
        });

        Button aContinueButton = (Button) findViewById(R.id.booking_continue);
        aContinueButton.setVisibility(View.VISIBLE);
        aContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showBookingData();
            }
        });
    }

    private List<Detail> createDetails() {
        List<Detail> aDetails = new ArrayList<Detail>();
        // Only non-null fields produce entries, description first and then business hours, so the
        // list can be empty.
        if (mTravelItem.getDescription() != null) {
            aDetails.add(new Detail(-1, mTravelItem.getDescription()));
        }

        if (mTravelItem.getBusinessHours() != null) {
            aDetails.add(new Detail(R.string.d_head_businesshours,
                    mTravelItem.getBusinessHours()));
        }

        return aDetails;
    }


    void showHotelDetails() {
        Intent aIntent = new Intent(this, TravelDetailListActivity.class);
        aIntent.putExtra(BundleId.TLC_TITLE, "test");
        // The pre-download description is put back on the shared item before it is handed to the
        // details screen.
        this.mTravelItem.setDescription(description);
        aIntent.putExtra(BundleId.TLC_ITEM, this.mTravelItem);
        startActivity(aIntent);
    }

    void showBookingData() {
        Intent aIntent = new Intent();
        aIntent.setClass(this, BookingDataActivity.class);
        // Only the session id is passed on; the travel item is not.
        aIntent.putExtra("session_id", session_id);
        startActivity(aIntent);
    }

    void showWebsite() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the item's website with whatever app handles ACTION_VIEW for that URI.
        aIntent.setData(Uri.parse(mTravelItem.getWebsite()));
        startActivity(aIntent);
    }

    void showImpressionView(int pImageResourceId) {
        Intent aIntent = new Intent(this, ImpressionViewActivity.class);
        aIntent.putExtra(BundleId.IMP_RESOURCEID, pImageResourceId);
        startActivity(aIntent);
    }

    void showWatchlist() {
        Intent aIntent = new Intent(this, WatchlistActivity.class);
        startActivity(aIntent);
    }

    void addToWatchlist() {
        // The add button is hidden and the toast shown only when the repository reports that the
        // add succeeded.
        boolean aDone = mWatchlistHandler.addWatchItem(mTravelItem);

        if (aDone) {
            Button aAddButton = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
            aAddButton.setVisibility(View.GONE);
            Toast.makeText(this, R.string.watchlist_adddone, 1000).show();
        }
    }

    int loadTextSize() {
        return getSharedPreferences(DETAIL, MODE_PRIVATE).getInt(DETAIL_TEXTSIZE, 14);
    }

    /**
     * Writes the adapter's current size under the same file and key that loadTextSize reads.
     */
    void updateTextSize() {
        SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
        SharedPreferences.Editor aEditor = aDetailPreferences.edit();
        aEditor.putInt(DETAIL_TEXTSIZE, mListAdapter.getTextSize());
        // commit writes synchronously, so the value is stored by the time onPause returns.
        aEditor.commit();
    }
}
