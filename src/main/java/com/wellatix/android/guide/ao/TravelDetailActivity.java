/*
 * Shows one TravelItem, passed in the "tlc.travelitem" extra, as a detail list: a header with an
 * optional image and the headline, DetailAdapter rows for description, contact data, business
 * hours and price, and a footer with phone, email and website buttons. A missing item or one
 * without a description is not shown; the activity opens AroundActivity instead and finishes. init
 * builds the footer, the watchlist repository, the adapter and then the list, since the footer
 * check in initList queries the repository. The adapter's text size is loaded from private
 * preferences on creation and written back on each pause.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.content.Detail;
import com.wellatix.android.guide.ao.content.DetailAdapter;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.MenuHelper;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchlistRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a view with infos about a TravelItem
 */
public class TravelDetailActivity extends ListActivity {
    
    /**
     * Name of the private preferences file; it also prefixes the text size key, giving
     * "tlcdetail.textsize".
     */
    private static final String DETAIL = "tlcdetail";
    
    private static final String DETAIL_TEXTSIZE = DETAIL + ".textsize";
    
    private static final int MENU_PHONE = 1;
    
    private static final int MENU_EMAIL = 2;
    
    private static final int MENU_WEBSITE = 3;
    
    private static final int MENU_ADDTOWATCHLIST = 4;
    
    private static final int MENU_TEXTBIGGER = 10;
    
    private static final int MENU_TEXTSMALLER = 11;
    
    /**
     * Holds the detail rows and the current text size that onPause saves.
     */
    private DetailAdapter mListAdapter;
    
    private TravelItem mTravelItem;
    
    /**
     * Created in init for the footer decision and replaced in onResume by one bound to this
     * activity.
     */
    private WatchlistRepository mWatchlistHandler;
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate ( Bundle icicle ) {
        super.onCreate ( icicle );
        Bundle aExtras = getIntent ().getExtras ();
        
        mTravelItem = ( TravelItem ) aExtras . get ( "tlc.travelitem" );
        
        boolean closeAndStartAround = false;
        
        if (mTravelItem != null) {
        	
        	// An item counts as empty when its description is null or "", and that case redirects
        	// just as a missing item does.
        	if (mTravelItem.getDescription() == null || mTravelItem.getDescription().equals("")) {
        		closeAndStartAround = true;
        	}
        } 
        else {
        	closeAndStartAround = true;
        }
        
        if (closeAndStartAround) {        	
            Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
        	// The redirect carries a new item with content "city" and the around headline, plus a
        	// "target" extra set to true.
        	aIntent = new Intent(this, AroundActivity.class);
        	
        	TravelItem aTravelItem = new TravelItem();
        	aTravelItem.setContent("city");
        	aTravelItem.setHeadline(getString(R.string.m_desc_around));
        	
    	    aIntent.putExtra("tlc.travelitem", aTravelItem);
    	    aIntent.putExtra("target", true);    	    
    	    
    	    startActivity(aIntent);
    	    // Returning here skips init, so no layout or adapter is built for this instance.
    	    finish();
    	    return;
        }
        
        
        // The title is set before init because initFooter copies getTitle into the footer text.
        setTitle ( aExtras . getString ( "tlc.title" ) );
        
        init ();
        
    }//onCreate
    
    @Override
	protected void onPause() {
    	super.onPause();
    	// Saving on pause keeps any text size change made through the adapter before the activity
    	// leaves the foreground.
    	updateTextSize();
	}


    
    @Override
	protected void onResume() {
    	super.onResume();
    	mWatchlistHandler = new WatchlistRepository(TravelDetailActivity.this);
	}


	void init() {
        setContentView ( R.layout.main );
        initFooter();
        // The repository must exist before initList, whose footer check queries it.
        mWatchlistHandler = new WatchlistRepository(getApplicationContext());
        initAdapter ();
        initList ();
    }//init
    
    
    void initFooter() {
        ViewStub aViewStub = ( ViewStub ) findViewById ( R.id.footer_stub );
        aViewStub.setLayoutResource ( R.layout.footer_map );
        View aInflatedView = aViewStub.inflate();
        TextView aTextView = ( TextView ) aInflatedView.findViewById ( R.id.footer_text );
        aTextView . setText ( getTitle() );
        FooterHelper.adaptMap(this, aInflatedView, mTravelItem);
    }//initFooter
    
    
    void initAdapter() {
        List<Detail> aDetails = createDetails();
        mListAdapter = new DetailAdapter(this, R.layout.menu_screen_detail, aDetails);
        // The size defaults to 14 when nothing has been saved yet.
        mListAdapter.setTextSize(loadTextSize());
    }//initAdapter
    
    /**
     * Initialize the ScreenList
     */
    void initList() {
        ListView aListView = getListView ();
        // Add the header by layout
		View aHeaderView = LayoutInflater.from(this).inflate(R.layout.content_detail_header, null);
		// Header and footer are added before setAdapter, which ListView required before API 19;
		// this header is not selectable.
		aListView.addHeaderView ( aHeaderView, null, false );

		if (isDetailFooterNecessary()) {
		    // Add the footer by layout
			View aFooterView = LayoutInflater.from(this).inflate(R.layout.content_detail_footer, null);
			aListView.addFooterView ( aFooterView, null, true );
		}
        
        aListView.setDivider ( null );
        aListView.setClickable ( false );
        aListView.setSelector ( R.drawable.view_item_selector );
        aListView.setScrollBarStyle ( View.SCROLLBARS_OUTSIDE_OVERLAY );
        aListView.setAdapter ( mListAdapter );
        
        initDetailHeader();

        if (isDetailFooterNecessary()) {
            initDetailFooter();
		}

    }//initList



    private void initDetailHeader() {

    	ImageView aImage = (ImageView) findViewById(R.id.contentdetailimage);
    	
    	boolean bImageFound = false;
    	
    	if (aImage != null) {
	    	// The image name is looked up as a drawable in the app package; 0 means no such
	    	// drawable, and the view is then hidden.
	    	if(mTravelItem.getImage() != null) {
		    	int aResourceId = getResources().getIdentifier(mTravelItem.getImage(), "drawable",  "com.wellatix.android.guide.ao" );
		    	
		    	if (aResourceId != 0) {
					// The tag "min" marks the collapsed state; when expanded, the tag holds the
					// height to restore. Example: a tap at 300 px sets the tag to 300 and the cap
					// to 10000, and the next tap restores a 300 px cap and "min".
					aImage.setTag("min");
			    	aImage.setImageResource(aResourceId);
			    	
			    	
			    	// toggles between the initial and the full image height, in landscape opens the impression view
			    	aImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// In landscape a tap opens the image in ImpressionViewActivity instead
							// of toggling its height.
							if (isLandscape()) {
								showImpressionView(aResourceId);									
							}
							else {
								if ("min".equals(aImage.getTag())) {
									aImage.setTag(aImage.getHeight());
									aImage.setMaxHeight(10000);
								}
								else {
									aImage.setMaxHeight((Integer)aImage.getTag());
									aImage.setTag("min");
								}
								aImage.requestLayout();								
							}
						}
					});
			    	bImageFound = true;
		    	}
				
	    	}
	    	
	    	if (bImageFound) {
	    		aImage.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		aImage.setVisibility(View.GONE);
	    	}
	    	
    	}
    	
    	TextView aHeaderLabel = (TextView) findViewById(R.id.contentdetailheader);
    	// Falls back to the category when there is no headline.
    	if ( mTravelItem.getHeadline() != null ) {
    	    aHeaderLabel . setText ( mTravelItem.getHeadline() );
    	} else {
    	    aHeaderLabel . setText ( mTravelItem.getCat() );
    	}
    	
   }//initDetailHeader
    
    boolean isLandscape() {
    	return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when any contact field is present or the item is not yet on the watchlist; an item
     * already on the watchlist with no phone, email or website gets no footer.
     */
    private boolean isDetailFooterNecessary() {
        return 
        (
            mTravelItem.getPhone() != null
            ||
            mTravelItem.getEmail() != null
            ||
            mTravelItem.getWebsite() != null
        )
        || !mWatchlistHandler.contains( mTravelItem );
    }

    
    private void initDetailFooter() {
        
        // Each button is made visible and wired only for a non-null value; the other buttons keep
        // the visibility set in the footer layout.
        if ( mTravelItem.getPhone() != null ) {
            Button aView = ( Button ) findViewById ( R.id.contentdetailfooterphone );
            aView.setVisibility( View.VISIBLE );
            aView.setOnClickListener ( new View.OnClickListener() {
                @Override
                public void onClick ( View arg0 ) {
                    showPhone();
                }//onClick
            } );
        }
        
        if ( mTravelItem.getEmail() != null ) {
            Button aView = ( Button ) findViewById ( R.id.contentdetailfooteremail );
            aView.setVisibility( View.VISIBLE );
            aView.setOnClickListener ( new View.OnClickListener() {
                @Override
                public void onClick ( View arg0 ) {
                    showEmail();
                }//onClick
            } );
        }
        
        if ( mTravelItem.getWebsite() != null ) {
            Button aView = ( Button ) findViewById ( R.id.contentdetailfooterwebsite );
            aView.setVisibility( View.VISIBLE );
            aView.setOnClickListener ( new View.OnClickListener() {
                @Override
                public void onClick ( View arg0 ) {
                    showWebsite();
                }//onClick
            } );
        }

    }//initDetailFooter
       
    
    private List<Detail> createDetails() {
        List<Detail> aDetails = new ArrayList<Detail>();
        // The description is always the first row; the other rows follow in fixed order only when
        // non-null, so an item with only a price yields description, then price.
        aDetails . add ( new Detail ( -1 , mTravelItem.getDescription() ) );
        
        if ( mTravelItem.getContactData() != null ) {
            aDetails . add ( new Detail ( R.string.d_head_contact , mTravelItem.getContactData() ) );
        }
        
        if ( mTravelItem.getBusinessHours() != null ) {
            aDetails . add ( new Detail ( R.string.d_head_businesshours , mTravelItem.getBusinessHours() ) );
        }
        
        if ( mTravelItem.getPrice() != null ) {
            aDetails . add ( new Detail ( R.string.d_head_price , mTravelItem.getPrice() ) );
        }
                
        return aDetails;
    }//createDetails
    
    
    void showPhone() {
       
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent aIntent = new Intent ( Intent.ACTION_DIAL );
        aIntent.setData ( Uri.parse ( "tel:" + mTravelItem.getPhone() ) );
        startActivity ( aIntent );
    }//showPhone
    
    
    void showEmail() {
        
        // ACTION_SENDTO with a mailto URI is handled by email apps.
        Intent aIntent = new Intent ( Intent.ACTION_SENDTO );
        aIntent.setData ( Uri.parse ( "mailto:" + mTravelItem.getEmail() ) );
        startActivity ( aIntent );
    }//showEmail
    
    
    void showWebsite() {
        
        Intent aIntent = new Intent ( Intent.ACTION_VIEW );
        // The stored website string is used as the whole URI, so it must carry its own scheme.
        aIntent.setData ( Uri.parse ( mTravelItem.getWebsite() ) );
        startActivity ( aIntent );
    }//showWebsite
    
    
    void showImpressionView(int pImageResourceId) {
        
        Intent aIntent = new Intent ( this , ImpressionViewActivity . class );
        aIntent.putExtra("imp.resourceid", pImageResourceId);
        startActivity ( aIntent );
    }//showImpressionView
    
    
    void showWatchlist() {
        
        Intent aIntent = new Intent ( this , WatchlistActivity . class );
        startActivity ( aIntent );
    }
    
    
    void addToWatchlist() {
        
        mWatchlistHandler.addWatchItem ( mTravelItem );
    }//addToWatchlist
    
    
    int loadTextSize() {
        
        SharedPreferences aDetailPreferences = getSharedPreferences( DETAIL , MODE_PRIVATE );
        return aDetailPreferences.getInt( DETAIL_TEXTSIZE , 14 );
    }//loadTextSize
    
    
    void updateTextSize() {
        
        SharedPreferences aDetailPreferences = getSharedPreferences( DETAIL , MODE_PRIVATE );
        SharedPreferences.Editor aEditor = aDetailPreferences.edit();
        aEditor.putInt( DETAIL_TEXTSIZE , mListAdapter.getTextSize () );
        // commit writes the value before returning.
        aEditor.commit();
    }//updateTextSize
       
}//TravelDetailActivity
