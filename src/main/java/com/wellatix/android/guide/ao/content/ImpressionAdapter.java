/*
 * Supplies one image view per travel item, picking each picture from one of three sources in turn.
 * A drawable bundled with the app comes first, then a previously saved "<name>.jpg" in the app's
 * private files, and last a download. For a download it shows a placeholder and hands the view to
 * ImageReceiver together with a link built from the first item of the main content file. The item
 * list is held by reference and grows through addItems, which also refreshes attached views.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.helper.ImageReceivedCallback;
import com.wellatix.android.guide.ao.helper.ImageReceiver;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

public class ImpressionAdapter extends BaseAdapter {

    private final Context mContext;

    private final LayoutInflater mInflater;

    private final BitmapFactory.Options mBitmapOptions;

    private final int mItemViewId;

    private final ImageReceivedCallback callback;

    /**
     * May be null, in which case getCount reports an empty adapter.
     */
    private List<TravelItem> mTravelItems = null;

    public ImpressionAdapter(Context pContext, List<TravelItem> pTravelItems, int pItemViewId, int pSampleSize, ImageReceivedCallback callback) {
        this.callback = callback;
        this.mContext = pContext;
        this.mTravelItems = pTravelItems;
        this.mItemViewId = pItemViewId;
        this.mInflater = LayoutInflater.from(pContext);
        this.mBitmapOptions = new BitmapFactory.Options();
        // Applies only to bundled drawables: a sample size of 4 decodes them at a quarter of their
        // width and height, so one sixteenth of the pixels. Saved files are decoded at full size.
        this.mBitmapOptions.inSampleSize = pSampleSize;
        
    }

    @Override
    public int getCount() {
        return mTravelItems != null ? mTravelItems.size() : 0;
    }

    @Override
    public TravelItem getItem(int position) {
        return mTravelItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to an item once items are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView aImageView;
        TravelItem aTravelItem = getItem(position);

        // Reuses the recycled view when one is passed, and casts the layout's root straight to
        // ImageView, so the item layout must be a bare ImageView.
        aImageView = (ImageView) (convertView == null ? this.mInflater.inflate(this.mItemViewId, parent, false) : convertView);

        // getIdentifier yields 0 when no drawable of that name exists, which sends the item to the
        // file and download path.
        int aResourceId = this.mContext.getResources().getIdentifier(aTravelItem.getImage(), "drawable", mContext.getPackageName());
        // check, if image is a download and already exists
        if (aResourceId == 0) {

            InputStream aInputStream;
            try {
                String file = aTravelItem.getImage() + ".jpg";
                aInputStream = mContext.openFileInput(file);
                BufferedInputStream buf = new BufferedInputStream(aInputStream);
                Bitmap bMap = null;
                bMap = BitmapFactory.decodeStream(buf);
                buf.close();
                if (null == bMap) {
                    // A stream that decodes to no bitmap is treated like a missing file and falls
                    // through to the download path.
                    throw new Exception();
                }
                aImageView.setImageBitmap(bMap);
            }

            catch (Exception e) {
                    // get the path to the Internet picture
                    TravelItem aMain = null;
                    try{
                        // Only the first travel item of the main content file is read, and only
                        // for its content codes.
                        aMain = TravelContentRepository.readContent(mContext.getResources(), R.raw.main, null).getTravelItems().get(0);
                    } catch (Exception e1) {
                        Log.d("Read Main Error", "Unable to read main.tlc");
                        // without the content code no download link can be built: the placeholder stays
                        aImageView.setImageResource(R.drawable.loading_tmp);
                        return aImageView;
                    }
                    Log.w(getClass().getName(), "failed to load image resource: " + aTravelItem.getImage());
                    Log.d("File I/O", "File " + aTravelItem.getImage() + ".jpg not found trying to download the file");
                    // The first content code becomes a path segment, so the link is server base,
                    // code, "all", then the image name with ".jpg".
                    String imageLink = "http://content-server.example/content/" + aMain.getContentcodes()[0] + "/all/" + aTravelItem.getImage() + ".jpg";
                    Log.d("Image",imageLink);
                    // load a temporary placeholder that will be replaced delayed from the web
                    aImageView.setImageResource(R.drawable.loading_tmp);
                    // The receiver gets the link, the callback, the view showing the placeholder
                    // and the context; no reference to it is kept here.
                    new ImageReceiver(imageLink, callback, aImageView, mContext);

                }

        }  else {

            Bitmap aBitmap = BitmapFactory.decodeResource(mContext.getResources(), aResourceId, mBitmapOptions);
            aImageView.setImageBitmap(aBitmap);
        }
        return aImageView;
    }

    /**
     * A null or empty list returns early, without a refresh.
     */
    public void addItems(List<TravelItem> pNew) {
        if (pNew == null || pNew.isEmpty()) {
            return;
        }
        // Appends to the same list given to the constructor, so the caller's list changes too;
        // notifyDataSetChanged then makes attached views redraw.
        mTravelItems.addAll(pNew);
        notifyDataSetChanged();
    }

}
