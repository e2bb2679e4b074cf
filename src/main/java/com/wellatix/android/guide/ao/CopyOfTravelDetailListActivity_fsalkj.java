/*
 * Shows every detail of one travel item as a list: onCreate reads the item, the booking flag and
 * the title from the intent extras, then init builds the map footer, the adapter and the list with
 * its header and optional action footer. createDetails merges the description into one HTML entry,
 * embedding drawable images for "text:image" lines, then adds contact, hours and price entries.
 * The adapter holds the text size, which loadTextSize restores, the options menu changes and
 * onPause saves. Dial, mail, website, video, booking and watchlist actions run from footer
 * buttons, and phone, email and website also from a context menu.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.Detail;
import com.wellatix.android.guide.ao.content.DetailAdapterWeb;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchOneRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity zeigt alle Details eines {@link TravelItem} an.
 */
public class CopyOfTravelDetailListActivity_fsalkj extends ListActivity {

	/**
	 * Private preferences file that holds the detail text size under DETAIL_TEXTSIZE; loadTextSize
	 * and updateTextSize must use the same file and key.
	 */
	private static final String DETAIL							   = "tlcdetail";
	private static final String DETAIL_TEXTSIZE = "tlcdetail.textsize";

	/**
	 * Context menu item ids. The text size ids start at Menu.FIRST+9, so they stay distinct from
	 * these and the switch statements can tell them apart.
	 */
	private static final int MENU_PHONE			   = Menu.FIRST;
	private static final int MENU_EMAIL			   = Menu.FIRST+1;
	private static final int MENU_WEBSITE		   = Menu.FIRST+2;
	private static final int MENU_ADDTOWATCHLIST = Menu.FIRST+3;

	private static final int MENU_TEXTBIGGER  	   = Menu.FIRST+9;
	private static final int MENU_TEXTSMALLER      = Menu.FIRST+10;
	
	
	/**
	 * Owns the current text size; onPrepareOptionsMenu compares it with the adapter's bounds and
	 * updateTextSize persists it.
	 */
	private DetailAdapterWeb mListAdapter;

	/**
	 * Created in init with the application context, then replaced in each onResume;
	 * isDetailFooterNecessary and initDetailFooter query it during init, before the first
	 * onResume.
	 */
	private WatchOneRepository mWatchlistHandler;
	
	private TravelItem	   mTravelItem;
	
	/**
	 * True when the intent's "booking" extra is set; this alone is enough to show the footer with
	 * its booking button.
	 */
	private boolean bookingLink = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Bundle aBundle = getIntent().getExtras();
		// The intent must carry extras with the item under "tlc.travelitem", because every later
		// step dereferences mTravelItem.
		mTravelItem = (TravelItem)aBundle.get("tlc.travelitem");
		// getBoolean yields false when the extra is absent, so bookingLink then stays false.
		if(aBundle.getBoolean("booking")) {
			bookingLink=true;
		}
		this.setTitle(aBundle.getString("tlc.title"));
		
		// Runs last because the footer text uses the title set above, and the header, footer and
		// details all read mTravelItem and bookingLink.
		init();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
        // Only non-null contact fields become entries, each titled with its own value; with none
        // set the menu stays empty.
        if(mTravelItem.getPhone() != null) {
        	menu.add(0, MENU_PHONE, 0, mTravelItem.getPhone());
        }
        if(mTravelItem.getEmail() != null) {
        	menu.add(0, MENU_EMAIL, 1, mTravelItem.getEmail());
        }
        if(mTravelItem.getWebsite() != null) {
        	menu.add(0, MENU_WEBSITE, 2, mTravelItem.getWebsite());
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Runs before each display: both size items are dropped and re-added only while a step is
	    // possible. At the adapter's minimum size only the bigger item shows, and at its maximum
	    // only the smaller one.
	    menu.removeItem(MENU_TEXTSMALLER);
	    menu.removeItem(MENU_TEXTBIGGER);

	    if(mListAdapter.getTextSize() > mListAdapter.getMinTextSize()) {
	    	menu.add(0, MENU_TEXTSMALLER, 1, R.string.m_desc_textsmaller);
	    }
	    if(mListAdapter.getTextSize() < mListAdapter.getMaxTextSize()) {
	    	menu.add(0, MENU_TEXTBIGGER, 2, R.string.m_desc_textbigger);
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The text size items added here are rebuilt in onPrepareOptionsMenu before the menu is
		// shown.
		menu.add(0, R.id.menu_watchlist, 0, R.string.m_desc_watchlist).setIcon(android.R.drawable.ic_menu_view);
	    menu.add(1, MENU_TEXTSMALLER, 1, R.string.m_desc_textsmaller);
	    menu.add(1, MENU_TEXTBIGGER, 2, R.string.m_desc_textbigger);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	boolean aDone = true;
    	
	    // Size changes only affect the adapter; they reach the preferences in onPause.
	    switch (item.getItemId())
	    {
	    case MENU_TEXTBIGGER:
	    	mListAdapter.increaseTextSize();
	    	break;
	    case MENU_TEXTSMALLER:
	    	mListAdapter.decreaseTextSize();
	    	break;
	    case R.id.menu_watchlist:
	    	showWatchlist();
	    	break;
	      
	    default:
	    	// Unknown ids go to the superclass so the default handling keeps working.
	    	aDone = super.onMenuItemSelected(featureId, item);
	    	break;
    	}

    	return aDone;
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean aDone = true;
    	
	    switch (item.getItemId())
	    {
	    case MENU_PHONE:
	    	showPhone();
	    	break;
	    case MENU_EMAIL:
	    	showEmail();
	    	break;
	    case MENU_WEBSITE:
	    	showWebsite();
	    	break;
	    case MENU_ADDTOWATCHLIST:
	    	addToWatchlist();
	    	break;
	    	
	    default:
	    	// Returning false lets the framework continue its normal handling of the item.
	    	aDone = false;
	    	break;
    	}

    	return aDone;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Saving on every pause keeps the chosen size for the next detail screen, which reads it
    	// in initAdapter.
    	updateTextSize();
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// Rebinds the repository to this activity and shows the add button whenever the item is
    	// not in the watchlist, so the button matches the stored state each time the screen
    	// returns.
    	mWatchlistHandler = new WatchOneRepository(this);
    	if(!mWatchlistHandler.contains(mTravelItem)) {
    		Button aWatchlist = (Button)findViewById(R.id.contentdetailfooterwatchlistadd);
    		aWatchlist.setVisibility(View.VISIBLE);
    		aWatchlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addToWatchlist();
				}
			});
    	}
    }

    void init() {
    	// The layout must be set before any findViewById. The repository must exist before
    	// initList, whose isDetailFooterNecessary checks the watchlist.
    	setContentView(R.layout.main);
    	
    	initFooter();
    	
    	mWatchlistHandler = new WatchOneRepository(getApplicationContext());
    	
    	initAdapter();
    	initList();
    }
    
    void initFooter() {
        ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
        // The stub is replaced by the map footer layout. Its text shows the title set in onCreate,
        // and FooterHelper.adaptMap fills it for this item.
        aViewStub.setLayoutResource(R.layout.footer_map);
        View aView = aViewStub.inflate();
        TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        
        FooterHelper.adaptMap(this, aView, mTravelItem);
    }
    
    void initAdapter() {
    	List<Detail> aDetails = createDetails();
    	mListAdapter = new DetailAdapterWeb(this, R.layout.menu_screen_detail, aDetails);
    	// Uses the stored size, or 14 when none was saved.
    	mListAdapter.setTextSize(loadTextSize());
    }
    
    void initList() {
    	ListView aListView = getListView();
    	
    	View aHeaderView = LayoutInflater.from(this).inflate(R.layout.content_detail_header, null);
    	// Header and footer are added before setAdapter, which older Android releases require. The
    	// header is not selectable, while the footer is.
    	aListView.addHeaderView(aHeaderView, null, false);
    	if(isDetailFooterNecessary()) {
    		View aFooterView = LayoutInflater.from(this).inflate(R.layout.content_detail_footer, null);
    		aListView.addFooterView(aFooterView, null, true);
    	}

    	// No dividers and a non-clickable list, so the entries read as one continuous page.
    	aListView.setDivider(null);
    	aListView.setClickable(false);
    	aListView.setSelector(R.drawable.view_item_selector);
    	aListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    	aListView.setAdapter(mListAdapter);
    	
    	// Long presses on the list open the phone, email and website context menu.
    	registerForContextMenu(aListView);
    	// Views inside the header and footer are looked up from here, so these calls follow
    	// addHeaderView and addFooterView.
    	initDetailHeader();
    	if(isDetailFooterNecessary()) {
    		initDetailFooter();
    	}
    }
    private void initDetailHeader() {
		ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimage);
		if(aImageView != null) {
			boolean aShowImage = false;
			if(mTravelItem.getImage() != null) {
				// The item's image name is resolved as a drawable of this package; 0 means there
				// is no such drawable, and the image stays hidden.
				final int aIdentifier = getResources().getIdentifier(mTravelItem.getImage(), "drawable", "com.wellatix.android.guide.ao");
				if(aIdentifier != 0) {
					// The tag tracks the size state: "min" means collapsed, and an Integer is the
					// collapsed height to return to.
					aImageView.setTag("min");
					aImageView.setImageResource(aIdentifier);
					aImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Landscape opens the image full screen, while portrait toggles it in
							// place. Example: collapsed at 200 px, a click stores 200 in the tag
							// and lifts the cap to 10000; the next click caps it at 200 again and
							// restores "min".
							if(isLandscape()) {
								showImpressionView(aIdentifier);
							} else {
								// Bild zwischen verkleinerter und voller Höhe umschalten
								ImageView aImageView = (ImageView)view;
								if("min".equals(aImageView.getTag())) {
									aImageView.setTag(aImageView.getHeight());
									aImageView.setMaxHeight(10000);
								} else {
									aImageView.setMaxHeight((Integer)aImageView.getTag());
									aImageView.setTag("min");
								}
								// requestLayout makes the new maximum height take effect.
								aImageView.requestLayout();
							}
						}
					});

					aShowImage = true;
				} 
			}
			if(aShowImage) {
				aImageView.setVisibility(View.VISIBLE);
			} else {
				aImageView.setVisibility(View.GONE);
			}
		}
		
		TextView aTextView = (TextView)findViewById(R.id.contentdetailheader);
		// Falls back to the category when there is no headline.
		if(mTravelItem.getHeadline() != null) {
			aTextView.setText(mTravelItem.getHeadline());
		} else {
			aTextView.setText(mTravelItem.getCat());
		}
	
	}
    boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
    /**
     * The footer is shown if any contact field or video link is set, if the item opens with the
     * booking flag, or if the item is not yet watched.
     */
    private boolean isDetailFooterNecessary() {
		return mTravelItem.getPhone() != null || mTravelItem.getEmail() != null
			|| mTravelItem.getWebsite() != null || mTravelItem.getVideolink() != null || bookingLink || !mWatchlistHandler.contains(mTravelItem) ;
	}
    
    /**
     * Shows and wires each footer button whose data is present; buttons for absent data keep the
     * visibility set in the footer layout.
     */
    private void initDetailFooter() {
		if(mTravelItem.getPhone() != null) {
			Button aPhone   = (Button)findViewById(R.id.contentdetailfooterphone);
			aPhone.setVisibility(View.VISIBLE);
			aPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPhone();
				}
			});
		}
		if(mTravelItem.getEmail() != null) {
			Button aEmail   = (Button)findViewById(R.id.contentdetailfooteremail);
			aEmail.setVisibility(View.VISIBLE);
			aEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showEmail();
				}
			});
		}
		if(mTravelItem.getWebsite() != null) {
			Button aWebsite = (Button)findViewById(R.id.contentdetailfooterwebsite);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showWebsite();
				}
			});
		}
		if(bookingLink) {
			Button booking = (Button)findViewById(R.id.contentdetailfooterbooking);
			booking.setVisibility(View.VISIBLE);
			booking.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startBooking();
				}
			});
		}
		
		if(mTravelItem.getWebsite() != null) {
			Button aWebsite = (Button)findViewById(R.id.contentdetailfooterwebsite);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showWebsite();
				}
			});
		}
		if(mTravelItem.getVideolink() != null) {
			Button aWebsite = (Button)findViewById(R.id.contentdetailfooteryoutube);
			aWebsite.setVisibility(View.VISIBLE);
			aWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						showYouTube();	
				}
			});
		}		
		
		Log.d("Code", " "+mTravelItem.getCodes()[0]);
			
		
		// Shown only while the item is not yet in the watchlist; addToWatchlist hides it again
		// after a successful add.
		if(!mWatchlistHandler.contains(mTravelItem)) {
			Button aWatchlist = (Button)findViewById(R.id.contentdetailfooterwatchlistadd);
			aWatchlist.setVisibility(View.VISIBLE);
			aWatchlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addToWatchlist();
				}
			});
		}
		
		
	}    

	private List<Detail>	createDetails() {
		List<Detail> aDetails = new ArrayList<Detail>();
		String 	html = "";	
		// Splits the description into lines; getDescription must not be null.
		String [] Description = mTravelItem.getDescription().split("\n");
		Log.d("Length", new Integer(Description.length).toString());
				
		for(int i=0; i<Description.length;i++) {
			Log.d("Element", Description[i]);
			
			// Zeilen der Form "Text:Bild" werden als Text mit eingebettetem Bild dargestellt
			String[] desDetail = Description[i].split(":");
			for(int y=0;y<desDetail.length;y++) {
				Log.d("Subelement "+y, desDetail[y]);
			}
			// Only the first two parts count. Example: "Harbour:harbour.jpg" gives the text
			// "Harbour" followed by a paragraph whose img is resolved through imgGetter and
			// rendered back with Html.toHtml. "text:" splits to one part, because trailing empty
			// strings are dropped, so it becomes a plain paragraph.
			if(desDetail.length>1) {
				Log.d("Text", desDetail[0]);
				Log.d("Bild", desDetail[1]);
				html += desDetail[0]+Html.toHtml(Html.fromHtml("<p> <img src=\""+desDetail[1]+"\"/></p>", imgGetter, null));
			} else if(!desDetail[0].equals("")) {
				String[] prozentsplitString=desDetail[0].split("%3A");
				html += "<p>"+desDetail[0].replaceAll("%3A", ":")+"</p>";
			}
			
		}
		// The whole description becomes one entry with -1 as its heading id, always first,
		// followed by whichever of contact, hours and price exist.
		aDetails.add(new Detail(-1, html));
		
		if(mTravelItem.getContactData() != null) {
			aDetails.add(new Detail(R.string.d_head_contact, mTravelItem.getContactData()));
		}
		if(mTravelItem.getBusinessHours() != null) {
			aDetails.add(new Detail(R.string.d_head_businesshours, mTravelItem.getBusinessHours()));
		}
		if(mTravelItem.getPrice() != null) {
			aDetails.add(new Detail(R.string.d_head_price, mTravelItem.getPrice()));
		}
		
		return aDetails;
	}

	void showPhone() {
		// ACTION_DIAL opens the dialer with the number filled in and leaves the call itself to the
		// user.
		Intent aIntent = new Intent(Intent.ACTION_DIAL);
		aIntent.setData(Uri.parse("tel:"+mTravelItem.getPhone()));
		startActivity(aIntent);
	}

	void showEmail() {
		// ACTION_SENDTO with a mailto URI targets mail apps, with the address prefilled.
		Intent aIntent = new Intent(Intent.ACTION_SENDTO);
		aIntent.setData(Uri.parse("mailto:"+mTravelItem.getEmail()));
		startActivity(aIntent);
	}

	void showWebsite() {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		// The website string is used as the URI as it stands, so it needs its scheme for a browser
		// to resolve it.
		aIntent.setData(Uri.parse(mTravelItem.getWebsite()));
		startActivity(aIntent);
	}
	
	void showYouTube() {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse(mTravelItem.getVideolink()));
		startActivity(aIntent);
	}
	void startBooking() {
		Intent aIntent = new Intent();
		// Passed under the same key that onCreate reads.
		aIntent.putExtra("tlc.travelitem", mTravelItem);
		aIntent.setClass(this, BookingActivity.class);
		startActivity(aIntent);
	}

		
	void showImpressionView(int pImageResourceId) {
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		// The drawable id travels under "imp.resourceid".
		aIntent.putExtra("imp.resourceid", pImageResourceId);
		startActivity(aIntent);
	}
	
	void showWatchlist() {
		Intent aIntent = new Intent(this, WatchlistActivity.class);
		startActivity(aIntent);
	}
	
	void addToWatchlist() {
		// The button and toast change only when the repository reports the item was added; a false
		// result leaves the screen as it is.
		boolean aDone = mWatchlistHandler.addWatchItem(mTravelItem);
		if(aDone) {
			Button aWatchlist = (Button)findViewById(R.id.contentdetailfooterwatchlistadd);
			aWatchlist.setVisibility(View.GONE);

			Toast.makeText(this, R.string.watchlist_adddone, Toast.LENGTH_SHORT).show();
		}
	}
	
	int loadTextSize() {
		SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
		// 14 is the default size until updateTextSize first saves one.
		return aDetailPreferences.getInt(DETAIL_TEXTSIZE, 14);
	}
	
	void updateTextSize() {
		SharedPreferences aDetailPreferences = getSharedPreferences(DETAIL, MODE_PRIVATE);
		SharedPreferences.Editor aEditor = aDetailPreferences.edit();
		aEditor.putInt(DETAIL_TEXTSIZE, mListAdapter.getTextSize());
		// commit writes synchronously, so the value is stored before the activity leaves the
		// foreground.
		aEditor.commit();
	}
	
	/**
	 * Strips the extension after the last '.', e.g. "harbour.jpg" becomes "harbour". A name without
	 * a '.' is looked up whole.
	 */
	private int decodeDrawableName(String pPrefix, String pResourceName) {
		String aDrawableName = pResourceName.lastIndexOf('.') < 0 ? pResourceName : pResourceName.substring(0, pResourceName.lastIndexOf('.'));

		// Returns 0 with a warning when no drawable of that name exists in this package.
		int aIdentifier = getResources().getIdentifier(aDrawableName, "drawable", "com.wellatix.android.guide.ao");
		if(aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}

		return aIdentifier;
	}
	/**
	 * Html.fromHtml calls this for each img src in createDetails. As an instance field it is set
	 * during construction, before onCreate builds the details.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
        	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), decodeDrawableName("", source));
        	Drawable d = new BitmapDrawable(bitmap);
            return d;
        }
    };
       


}
