/*
 * Shows impression images in a full-screen gallery. onCreate chooses the title and, from the
 * "slideshow" extra, the image set to load ("images" by default); init then loads the items
 * through ImpressionOverviewActivity.createImages into an ImpressionAdapter and opens the gallery
 * at the "imp.position" extra. Selecting an image appends its headline or category to the base
 * title and shows its author. Image callbacks are handed to runOnUiThread. The nested ImageAdapter
 * loads each image from private storage or starts a download.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.ImpressionAdapter;
import com.wellatix.android.guide.ao.helper.ImageDisplayer;
import com.wellatix.android.guide.ao.helper.ImageReceivedCallback;
import com.wellatix.android.guide.ao.helper.ImageReceiver;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

public class ImpressionGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener, ImageReceivedCallback {

	private ImpressionAdapter mAdapter;

	/**
	 * Base title captured once in onCreate; onItemSelected appends item names to it.
	 */
	private String	  mTitle = null;
	private TextView  textCopyright;
	
	/**
	 * Items loaded in initAdapter and handed to the adapter.
	 */
	List<TravelItem> aTravelItems = null;
	private String slideshow;
	private boolean isSlideshow;
	
    @Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle extras=getIntent().getExtras();
		// Slideshow mode needs a non-null "slideshow" extra. Its title extra is optional; without
		// it the activity keeps its default title.
		if(extras !=null && extras.getString("slideshow")!=null){
			isSlideshow=true;
			slideshow=extras.getString("slideshow");
			if(extras.getString("title")!=null){
				setTitle(extras.getString("title"));
			}
			
		} else{
			
			setTitle(R.string.m_desc_impressions);
		}
		
		// Taken after setTitle so that it holds the chosen base title.
		mTitle = String.valueOf(getTitle());
	
		// Fullscreen is set before init calls setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		init();
	}

    void init() {
    	setContentView(R.layout.impression_gallery);
    	textCopyright=(TextView)findViewById(R.id.gallery_copyright);
    	initAdapter();
    	initGallery();
    }
    
	
	void initAdapter() {
		
		if(isSlideshow)
			aTravelItems = ImpressionOverviewActivity.createImages(this.getResources(),slideshow, this.getPackageName());
		else {
			aTravelItems = ImpressionOverviewActivity.createImages(this.getResources(),"images", this.getPackageName());
		}
	
		// This activity is passed as the callback for image events.
		mAdapter = new ImpressionAdapter(getApplicationContext(), aTravelItems, R.layout.impression_gallery_item, 1,this);
	}

	void initGallery() {
		Gallery aGallery = (Gallery)findViewById(R.id.impressiongallery);
		aGallery.setAdapter(mAdapter);
		aGallery.setOnItemSelectedListener(this);
		// Starts at the requested position, or 0 when the extra is absent.
		aGallery.setSelection(getIntent().getIntExtra("imp.position", 0), true);
	}

	/**
	 * Zeigt den Namen des ausgewählten Eintrags im Titel und dessen Urheber an.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TravelItem aTravelItem = mAdapter.getItem(position);
		
		String aImpressionName = aTravelItem.getHeadline();
		
		if(aImpressionName == null) {
			aImpressionName = aTravelItem.getCat();
		}

		// Example: base "Impressions" and headline "Harbour" give "Impressions / Harbour"; with
		// neither headline nor category, only the base title is shown.
		if(aImpressionName == null) {
			setTitle(mTitle);
		} else {
			setTitle(mTitle+" / "+aImpressionName);
		}
		if(aTravelItem.getAuthor() !=null) {
			
			textCopyright.setText(aTravelItem.getAuthor());
		
		} else {
			// Cleared so the previous image's author does not linger.
			textCopyright.setText("");

		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Falls back to the impressions string resource rather than mTitle.
		setTitle(R.string.m_desc_impressions);
	}

	@Override
	public void onImageReceived(ImageDisplayer pDisplayer) {
		// The displayer is a Runnable posted to the UI thread, where view changes are allowed.
		runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(Exception pException) {
		// The toast is shown from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ImpressionGalleryActivity.this, "Connection Error", Toast.LENGTH_LONG).show();
			}
		});
	}

    /**
     * ImageAdapter zeigt die Bilder im der Impressions Galerie an.
     */
    public class ImageAdapter extends BaseAdapter implements ImageReceivedCallback {
    	
    	/**
    	 * Indexed by getView; stays null with the one-argument constructor.
    	 */
    	List<TravelItem> aTravelItems = null;
    	private Context myContext;
    	
        public ImageAdapter(Context c) {
        	myContext = c;
        }
        public ImageAdapter(Context c, List<TravelItem> aTravelItems) {
            myContext = c;
            this.aTravelItems = aTravelItems;
        }

        public int getCount() {
            return 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Lädt das Bild des Eintrags aus dem internen Speicher oder startet dessen Download.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	
        	
        	// Erzeugung einer neuen ImageView Instanz
            ImageView i = new ImageView(myContext);
            TravelItem mainTravelItem=null;
            
            try {
            	// Es wird versucht das Bild aus dem OpenFileInput Befehl zu holen
	            InputStream aInputStream = myContext.openFileInput(aTravelItems.get(position).getImage()+".jpg");
	            BufferedInputStream buf = new BufferedInputStream(aInputStream);
	            Bitmap bMap = BitmapFactory.decodeStream(buf);
	            buf.close();
	            i.setImageBitmap(bMap);
            } catch (Exception e) {
            	Log.d("Error", e.toString());
            	Log.d("File I/O","File "+aTravelItems.get(position).getImage()+".jpg not found trying to download the file");
            	try {
            		// The download path is built from the first content code of the first item in
            		// R.raw.main; if that read fails, the ImageView is returned empty.
            		mainTravelItem = TravelContentRepository.readContent(myContext.getResources(), R.raw.main, null).getTravelItems().get(0);
            	} catch (Exception e1) {
            		return i;
            	}
            	String imageLink="http://install.guide-content.example/content/"+mainTravelItem.getContentcodes()[0]+"/all/"+aTravelItems.get(position).getImage()+".jpg";
            	Log.d("Image", imageLink);
            	
                
            	// ImageReceiver gets this adapter as its callback and the ImageView to fill.
            	new ImageReceiver(imageLink, this, i, myContext);
            	
            }
            
            return i;
        }

        public float getScale(boolean focused, int offset) {
            // The scale halves with each step from the centre: offset 0 gives 1, 1 gives 0.5, and
            // -2 gives 0.25.
            return Math.max(0, 1.0f / (float)Math
                    .pow(2, Math.abs(offset)));
        }
		@Override
		public void onConnectionError(Exception pException) {
		}
		@Override
		public void onImageReceived(ImageDisplayer pDisplayer) {
		}
    }
}
