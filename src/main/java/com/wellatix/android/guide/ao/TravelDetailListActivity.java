/*
 * Shows the details of one TravelItem taken from the launching intent. The item's description is
 * parsed into rows for a main list, and optional contact, hours and price sections get their own
 * lists. Around them sit an image header with an optional slideshow button, a map footer, and a
 * row of action buttons for phone, e-mail, website, video, booking and watchlist. onCreate reads
 * the extras and calls init, which builds the adapters and then the views. The shared text size is
 * read from SharedPreferences when the adapters are built and saved from the main adapter in
 * onPause.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.DetailList;
import com.wellatix.android.guide.ao.content.DetailListAdapter;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.menuadapter.LinearListView;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchOneRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects extras holding a TravelItem under "tlc.travelitem" and optionally a boolean "booking".
 * onCreate uses both the bundle and the item directly.
 */
public class TravelDetailListActivity extends Activity {
    private TravelItem mTravelItem;
    private DetailListAdapter mListAdapter;

    /**
     * Set from the "booking" extra. It shows the booking button and is one of the conditions in
     * isDetailFooterNecessary.
     */
    private boolean bookingLink = false;

    /**
     * These three lists stay null unless createDetails finds the matching TravelItem field. A null
     * list means that section's adapter and list view are never built.
     */
    private List<DetailList> listContact;
    private List<DetailList> listHours;
    private List<DetailList> listPrice;
    private DetailListAdapter mListAdapterContact;
    private DetailListAdapter mListAdapterHours;
    private DetailListAdapter mListAdapterPrice;

    private static final int MENU_PHONE = 1;
    private static final int MENU_EMAIL = 2;
    private static final int MENU_WEBSITE = 3;
    private static final int MENU_ADDTOWATCHLIST = 4;
    private static final int MENU_TEXTBIGGER = 10;
    private static final int MENU_TEXTSMALLER = 11;

    /**
     * Created in init with the application context and replaced in onResume with this activity. It
     * answers whether the item is already watched and adds it.
     */
    private WatchOneRepository mWatchlistHandler;

    /**
     * Name of the private SharedPreferences file. DETAIL_TEXTSIZE, "tlcdetail.textsize", is the
     * key under which the text size is stored.
     */
    private static final String DETAIL = "tlcdetail";
    private static final String DETAIL_TEXTSIZE = DETAIL + ".textsize";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Bundle aBundle = this.getIntent().getExtras();
        // The cast assumes the extra really is a TravelItem; every later step reads this field.
        mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
        // getBoolean returns false for a missing key, so the booking button stays off unless the
        // extra is explicitly true.
        if(aBundle.getBoolean("booking")) {bookingLink = true;}
        // The title must be set before init, because initFooter copies getTitle() into the footer
        // text.
        setTitle(mTravelItem.getCat());
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the main adapter's current text size, so the next detail screen starts with it
        // through loadTextSize.
        updateTextSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen. The repository is rebuilt, and
        // if the item is still not watched the add button is shown and bound again. An already
        // watched item leaves the button as it is.
        this.mWatchlistHandler = new WatchOneRepository(this);
        if (this.mWatchlistHandler.contains(this.mTravelItem) == false) {
            Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
            aWatchlist.setVisibility(View.VISIBLE);
            aWatchlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToWatchlist();
                }
            });
        }
    }

    void init() {
        // The layout must be set first because every later step looks up views in it. initAdapter
        // must run before initList, since createDetails, called from initAdapter, fills the
        // optional lists that initList checks.
        setContentView(R.layout.main_list_detail);

        this.mWatchlistHandler = new WatchOneRepository(getApplicationContext());
        initAdapter();
        initList();
        initFooter();
    }

    void initFooter() {
        // The stub is replaced by footer_map. A ViewStub can be inflated only once, so this method
        // must run once per setContentView.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView) findViewById(R.id.footer_text);

        aTextView.setText(getTitle());
        FooterHelper.adaptMap(this, aView, mTravelItem);
    }

    void initAdapter() {
        // createDetails also fills listContact, listHours and listPrice, so it must run before the
        // null checks below.
        List<DetailList> aDetails = createDetails();
        this.mListAdapter = new DetailListAdapter(this, R.layout.menu_screen_detail, aDetails);
        // Every adapter gets the same stored size; loadTextSize reads the preferences again on
        // each call.
        this.mListAdapter.setTextSize(loadTextSize());
        if (listContact != null) {
            this.mListAdapterContact = new DetailListAdapter(this, R.layout.menu_screen_detail, listContact);
            this.mListAdapterContact.setTextSize(loadTextSize());
        }
        if (listHours != null) {
            this.mListAdapterHours = new DetailListAdapter(this, R.layout.menu_screen_detail, listHours);
            this.mListAdapterHours.setTextSize(loadTextSize());
        }
        if (listPrice != null) {
            this.mListAdapterPrice = new DetailListAdapter(this, R.layout.menu_screen_detail, listPrice);
            this.mListAdapterPrice.setTextSize(loadTextSize());
        }
    }

    void initList() {
        LinearLayout aListViewL = (LinearLayout) findViewById(R.id.LinearList);
        // Each section gets its own LinearListView added into a fixed LinearLayout container.
        // Containers of sections whose list is null stay empty.
        LinearListView aListView = new LinearListView(this);
        aListView.setOrientation(LinearListView.VERTICAL);
        aListView.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);

        aListView.setAdapter(this.mListAdapter);
        aListViewL.addView(aListView);

        if (listContact != null) {
            LinearLayout aListViewL2 = (LinearLayout) findViewById(R.id.LinearListContact);
            LinearListView aListView2 = new LinearListView(this);
            aListView2.setOrientation(LinearListView.VERTICAL);
            aListView2.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);

            aListView2.setAdapter(this.mListAdapterContact);
            aListViewL2.addView(aListView2);
        }
        if (listHours != null) {
            LinearLayout aListViewL2 = (LinearLayout) findViewById(R.id.LinearListHours);
            LinearListView aListView2 = new LinearListView(this);
            aListView2.setOrientation(LinearListView.VERTICAL);
            aListView2.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);

            aListView2.setAdapter(this.mListAdapterHours);
            aListViewL2.addView(aListView2);
        }
        if (listPrice != null) {
            LinearLayout aListViewL2 = (LinearLayout) findViewById(R.id.LinearListPrice);
            LinearListView aListView2 = new LinearListView(this);
            aListView2.setOrientation(LinearListView.VERTICAL);
            aListView2.setScrollBarStyle(LinearListView.SCROLLBARS_OUTSIDE_INSET);
            aListView2.setAdapter(this.mListAdapterPrice);
            aListViewL2.addView(aListView2);
        }

        initDetailHeader();
        if (isDetailFooterNecessary()) {
            initDetailFooter();
        }
    }

    private void initDetailHeader() {
        ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
        if (aImageView != null) {
            boolean aShowImage = false;

            if (mTravelItem.getImage() != null) {
                // Bild laden
                int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", "com.wellatix.android.guide.ao");
                if (aIdentifier != 0) {
                    aImageView.setTag("min");
                    aImageView.setImageResource(aIdentifier);
                    aImageView.setOnClickListener(new ImageView.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mTravelItem.getSlideshow() == null) {
                                showImpressionView(mTravelItem.getImage());
                            }
                            else {
                                startImpressionen();
                            }
                        }
                    });
                    aShowImage = true;
                }
                // Slideshow
                if (mTravelItem.getSlideshow() != null && isLandscape() == false) {
                    // This block sits inside the getImage check but outside the identifier check.
                    // The slideshow button therefore needs an image name and portrait orientation,
                    // yet appears even if the drawable lookup failed.
                    ImageButton aSlideButton = (ImageButton) findViewById(R.id.slideshow);
                    if (aSlideButton != null) {
                        aSlideButton.setVisibility(View.VISIBLE);
                        aSlideButton.setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startImpressionen();
                            }
                        });
                    }
                }
            }

            if (aShowImage) {
                aImageView.setVisibility(View.VISIBLE);
            }
            else {
                aImageView.setVisibility(View.GONE);
            }
        }
        // Ueberschrift
        TextView aTextView = (TextView) findViewById(R.id.contentdetailheader);
        // Without a headline, the category is used, which is also the activity title.
        if (mTravelItem.getHeadline() != null) {
            aTextView.setText(mTravelItem.getHeadline());
        }
        else {
            aTextView.setText(this.mTravelItem.getCat());
        }
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isDetailFooterNecessary() {
        // The footer is built if the item offers phone, telblock, e-mail, website, video or booking,
        // or is not yet on the watchlist. Each button below then appears only for its own data.
        return (this.mTravelItem.getPhone() != null || this.mTravelItem.getTelblock() != null || this.mTravelItem.getEmail() != null
                || this.mTravelItem.getWebsite() != null || this.mTravelItem.getVideolink() != null || this.bookingLink || this.mWatchlistHandler.contains(this.mTravelItem) == false);
    }

    private void initDetailFooter() {
        // Telefon
        if (this.mTravelItem.getPhone() != null) {
            Button aPhone = (Button) findViewById(R.id.contentdetailfooterphone);
            aPhone.setVisibility(View.VISIBLE);
            aPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhone();
                }
            });
        }
        // Also shows the phone button for items that have a telblock but no single phone number.
        // showPhone prefers the telblock when both exist.
        if (this.mTravelItem.getPhone() != null || this.mTravelItem.getTelblock() != null) {
            Button aPhone = (Button) findViewById(R.id.contentdetailfooterphone);
            aPhone.setVisibility(View.VISIBLE);
            aPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhone();
                }
            });
        }
        // E-Mail
        if (this.mTravelItem.getEmail() != null) {
            Button aEmail = (Button) findViewById(R.id.contentdetailfooteremail);
            aEmail.setVisibility(View.VISIBLE);
            aEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmail();
                }
            });
        }
        // Website
        if (this.mTravelItem.getWebsite() != null) {
            Button aWebsite = (Button) findViewById(R.id.contentdetailfooterwebsite);
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebsite();
                }
            });
        }
        if (this.bookingLink == true) {
            Button booking = (Button) findViewById(R.id.contentdetailfooterbooking);
            booking.setVisibility(View.VISIBLE);
            booking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBooking();
                }
            });
        }
        if (this.mTravelItem.getWebsite() != null) {
            Button aWebsite = (Button) findViewById(R.id.contentdetailfooterwebsite);
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebsite();
                }
            });
        }
        // YouTube
        if (this.mTravelItem.getVideolink() != null) {
            Button aWebsite = (Button) findViewById(R.id.contentdetailfooteryoutube);
            aWebsite.setVisibility(View.VISIBLE);
            aWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showYouTube();
                }
            });
        }

        // getCodes() must return a non-empty array. Indexing [0] otherwise throws before the
        // watchlist button is set up.
        Log.d("Code", "AO " + "MyAO " + this.mTravelItem.getCodes()[0]);
        //WatchList
        if (this.mWatchlistHandler.contains(this.mTravelItem) == false) {
            Button aWatchlist = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
            aWatchlist.setVisibility(View.VISIBLE);
            aWatchlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToWatchlist();
                }
            });
        }
    }

    private List<DetailList> createDetails() {
        // The description must be non-null. It is cut into blocks at "#B#", and each block into
        // fields at ":". Only fields 0 and 1 are used, so in "A:B:C" the "C" is dropped.
        List<DetailList> aDetails = new ArrayList<>();
        // Beschreibung

        String[] Description = this.mTravelItem.getDescription().split("#B#");
        Log.d("Length", new Integer(Description.length).toString());
        for(int i=0; i < Description.length; i++) {
            Log.d("Element", Description[i]);
            // String.split drops trailing empty strings. "Name:" therefore yields one field and is
            // shown as plain text "Name", and an empty block yields [""].
            String[] desDetail = Description[i].split(":");
            for(int y=0; y < desDetail.length; y++) {
                Log.d("Subelement " + y, desDetail[y]);
            }
            if (desDetail.length > 1) {
                Log.d("Text", desDetail[0]);
                Log.d("Bild", desDetail[1]);

                String aValueString = desDetail[1];

                // Maps the value field for display. "Parking:true" gives value
                // "prop_checkbox.png", "Wifi:Wifi.png" gives "prop_wifi.png", and "Beds:12" keeps
                // "12". The suffix test is case-sensitive, so ".PNG" is not mapped.
                if (desDetail[1] != null && desDetail[1].equals("true"))
                    aValueString = "prop_checkbox.png";
                else if( desDetail[1] != null && (desDetail[1].endsWith(".png") || desDetail[1].endsWith(".gif") || desDetail[1].endsWith(".jpg")) ) {

                    aValueString = "prop_" + desDetail[1].toLowerCase();

                }

                // -1 is passed here, whereas the section lists below pass a header string resource
                // in this position.
                aDetails.add(new DetailList(-1, desDetail[0], aValueString));
            }
            else {
                if (desDetail[0].equals("") == false) {
                    // The split only detects an escaped colon, which is then restored, e.g. "Open
                    // 9%3A00" shows "Open 9:00". Because trailing empties are dropped, a block
                    // ending in "%3A" with no other occurrence is left unchanged.
                    String[] prozentsplitString = desDetail[0].split("%3A");
                    if (prozentsplitString.length>1) {
                        aDetails.add(new DetailList(-1, desDetail[0].replaceAll("%3A", ":"), null));
                    } else {
                        aDetails.add(new DetailList(-1, desDetail[0], null));
                    }

                }
                else {
                    // An empty block still adds a row, with null text and value.
                    aDetails.add(new DetailList(-1, null, null));
                }
            }
        }
        // Each optional section holds one row headed by a string resource. The list stays null
        // when the item lacks that data, which suppresses the section entirely.
        if (this.mTravelItem.getContactData() != null) {
            this.listContact = new ArrayList<>();
            this.listContact.add(new DetailList(R.string.d_head_contact, this.mTravelItem.getContactData(), null));
        }
        if (this.mTravelItem.getBusinessHours() != null) {
            this.listHours = new ArrayList<>();
            this.listHours.add(new DetailList(R.string.d_head_businesshours, this.mTravelItem.getBusinessHours(), null));
        }
        if (this.mTravelItem.getPrice() != null) {
            listPrice = new ArrayList<>();
            listPrice.add(new DetailList(R.string.d_head_price, this.mTravelItem.getPrice(), null));
        }
        return aDetails;
    }

    public  void showPhone(){
        // Telblock entries take the form "label#number". Labels fill the dialog, and the chosen
        // index is split again to dial, e.g. "Office#0123" shows "Office" and dials tel:0123. Each
        // entry must contain "#". ACTION_DIAL only opens the dialer and does not place the call.
        if(mTravelItem.getTelblock()!=null){
            final CharSequence[] items;
            String[] aTelblock = mTravelItem.getTelblock();
            items = new CharSequence[aTelblock.length];
            for(int i=0; i<aTelblock.length; i++){
                items[i] = aTelblock[i].split("#")[0];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.d_foot_phone);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Intent aIntent = new Intent(Intent.ACTION_DIAL);
                    String aPhone = mTravelItem.getTelblock()[item].split("#")[1];
                    aIntent.setData(Uri.parse("tel:" + aPhone));
                    startActivity(aIntent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            Intent aIntent = new Intent(Intent.ACTION_DIAL);
            aIntent.setData(Uri.parse("tel:" + mTravelItem.getPhone()));
            startActivity(aIntent);
        }
    }

    void showEmail() {
        Intent aIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI lets only e-mail apps handle the intent.
        aIntent.setData(Uri.parse("mailto:" + this.mTravelItem.getEmail()));
        startActivity(aIntent);
    }

    void showWebsite() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not validate. The stored website must carry a scheme for a browser to
        // resolve it, and the same holds for the video link below.
        aIntent.setData(Uri.parse(this.mTravelItem.getWebsite()));
        startActivity(aIntent);
    }

    void showYouTube() {
        Intent aIntent = new Intent(Intent.ACTION_VIEW);
        aIntent.setData(Uri.parse(this.mTravelItem.getVideolink()));
        startActivity(aIntent);
    }

    void startBooking() {
        Intent aIntent = new Intent();
        // The booking screen receives the item under the same key this activity reads.
        aIntent.putExtra("tlc.travelitem", this.mTravelItem);
        aIntent.setClass(this, BookingActivity.class);
        startActivity(aIntent);
    }

    void showImpressionView(int pImageResourceId) {
        Intent aIntent = new Intent(this, ImpressionViewActivity.class);
        aIntent.putExtra("imp.resourceid", pImageResourceId);
        try {
            startActivity(aIntent);
        } catch(Exception e) {
            String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
            aIntent.setClassName(getPackageName(), getPackageName()+classNameforIntent);
            startActivity(aIntent);
        }
    }

    void showWatchlist() {
        Intent aIntent = new Intent(this, WatchlistActivity.class);
        startActivity(aIntent);
    }

    void addToWatchlist() {
        // The button is hidden and the toast shown only when the repository reports success. On
        // failure the button stays visible, so the user can try again.
        boolean aDone = this.mWatchlistHandler.addWatchItem(this.mTravelItem);
        if (aDone) {
            Button aButton = (Button) findViewById(R.id.contentdetailfooterwatchlistadd);
            aButton.setVisibility(View.GONE);
            Toast.makeText(this, R.string.watchlist_adddone, Toast.LENGTH_SHORT).show();
        }
    }

    int loadTextSize() {
        SharedPreferences aDetailPreferences = this.getSharedPreferences(DETAIL, Context.MODE_PRIVATE);
        // 14 is used until updateTextSize has stored a value.
        int aDefaultTextSize = 14;

        return aDetailPreferences.getInt(DETAIL_TEXTSIZE, aDefaultTextSize);
    }

    public void startImpressionen(){
        // Passes the headline and slideshow to the gallery; the headline may be null. Launch
        // failures are caught and printed, so the detail screen stays as it is.
        Intent aIntent = new Intent(getApplicationContext(), ImpressionGalleryActivity.class);
        aIntent.putExtra("title",mTravelItem.getHeadline());
        aIntent.putExtra("slideshow",mTravelItem.getSlideshow());
        try {
            Log.d("AO", "AO startImpressionen");
            startActivity(aIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    void showImpressionView(String ImageName) {
        Intent aIntent = new Intent(this, ImpressionViewActivity.class);
        // A resource id of 0 together with an image name selects the image by name; the header tap
        // uses this when no slideshow exists.
        aIntent.putExtra("imp.resourceid", 0);
        aIntent.putExtra("ImageName", ImageName);
        try {
            Log.d("AO", "AO showImpressionView");

            startActivity(aIntent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    void updateTextSize() {
        SharedPreferences aDetailPreferences = this.getSharedPreferences(DETAIL, Context.MODE_PRIVATE);
        SharedPreferences.Editor aEditor = aDetailPreferences.edit();
        // Only the main adapter's size is saved, and all four adapters load it next time. commit
        // writes synchronously before onPause returns.
        aEditor.putInt(DETAIL_TEXTSIZE, this.mListAdapter.getTextSize());
        aEditor.commit();
    }
}
