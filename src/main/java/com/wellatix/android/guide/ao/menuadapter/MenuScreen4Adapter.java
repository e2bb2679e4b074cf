/*
 * Builds the rows of a list of travel items, each showing the item's headline and a picture.
 * getView first sets a bundled drawable through findImageResource, which tries the image name with
 * a "tn_" prefix and then the icon name. When no "tn_" drawable exists and the item's icon equals
 * iconSource, getView reads a JPEG thumbnail from the app's private files and shows it in place of
 * that drawable. The constructor loads the first item of the raw main content, and that item's
 * first content code forms a remote thumbnail path when the local file is missing.
 */
package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.helper.ImageReceivedCallback;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;

public class MenuScreen4Adapter extends AbstractLocationAwareAdapter {

    protected ImageReceivedCallback imageRenderCallback;

    /**
     * Icon name that marks items whose thumbnail may come from a local file; it is compared with
     * equals, so a null value matches no item.
     */
    protected String iconSource;

    /**
     * First item of the raw main content, or null when loading it failed in the constructor; only
     * its first content code is read.
     */
    protected TravelItem mainTravelItem;

    public MenuScreen4Adapter(final Context pContext, final int pTextViewResourceId,
            final List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
        super(pContext, pTextViewResourceId, pObjects);

        this.imageRenderCallback = imageRenderCallback;

        this.iconSource = iconSource;

        // Any failure while reading or indexing the content, such as an empty item list, is
        // printed and leaves mainTravelItem null, so the adapter is still built.
        try {
            mainTravelItem = TravelContentRepository.readContent(pContext.getResources(), R.raw.main,
                    null).getTravelItems().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

        // try to reuse the view
        View aView = pConvertView;

        if (aView == null) {
            // no view could be reused, so create a new one
            aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_4, pParent, false);
        }

        // get the corresponding travel item of this position
        TravelItem aTravelItem = getItem(pPosition);

        // show the image
        ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_4_icon);

        int aResourceId = 0;

        Log.d("Source", "MenuScreen4Adapter " + iconSource);
        Log.d("Image", "MenuScreen4Adapter " + aTravelItem.getImage());
        Log.d("Icon", "MenuScreen4Adapter " + aTravelItem.getIcon());

        // First: check for icon: it's resource
        aResourceId = findImageResource(aTravelItem);

        // 0 means neither the "tn_" image nor the icon names a drawable; clearing the image stops
        // a recycled row from showing the previous item's picture.
        if (aResourceId != 0) {
            aImageView.setImageResource(aResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }

        if (aTravelItem.getImage() != null) {
            // Repeats only the "tn_" lookup, without the icon fallback, so the file branch below
            // can run even when an icon drawable was set above; a miss logs the warning a second
            // time.
            aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
            Log.d("res-Id", " " + aResourceId);

            // no bundled thumbnail: fall back to a locally stored file
            if (aTravelItem.getIcon() != null && aTravelItem.getIcon().equals(this.iconSource)
                    && aTravelItem.getImage() != null && aResourceId == 0) {

                try {
                    // openFileInput reads from the app's private files directory and throws
                    // FileNotFoundException when the file is absent; for image "beach" the name is
                    // "tn_beach.jpg".
                    InputStream aInputStream = super.getContext().openFileInput("tn_" + aTravelItem.getImage() + ".jpg");

                    BufferedInputStream buf = new BufferedInputStream(aInputStream);
                    Bitmap bMap = BitmapFactory.decodeStream(buf);
                    // Closing the buffered stream also closes the file stream it wraps.
                    buf.close();

                    // The decoded bitmap replaces any drawable set earlier; decodeStream returns
                    // null for data it cannot decode, which leaves the view empty.
                    aImageView.setImageBitmap(bMap);

               } catch (Exception e) {
                   Log.d("File I/O", "File tn_" + aTravelItem.getImage() + ".jpg not found trying to download the file");

                   // Image "beach" with content code "x1" gives ".../content/x1/all/tn_beach.jpg".
                   // Without the main item (R.raw.main failed to load) there is no link.
                   if (this.mainTravelItem != null) {
                       String imageLink = "http://install.guide-content.example/content/" +
                                this.mainTravelItem.getContentcodes()[0] + "/all/" +
                               "tn_" + aTravelItem.getImage() + ".jpg";
                       Log.d("Image", imageLink);
                   }


              }

           }
        }

        // add the text
        TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_4_text);
        aTextView.setText(aTravelItem.getHeadline());

        return aView;
    }

    @Override
    public TravelItem getItem(final int pPosition) {

        return super.getItem(pPosition);
    }

    /**
     * Returns the "tn_"-prefixed drawable for the item's image, else the drawable named by its
     * icon, else 0; a null image goes straight to the icon, and both lookups use the running app's
     * package name.
     */
    protected int findImageResource(TravelItem pTravelItem) {
        int aResourceId = 0;

        if (pTravelItem.getImage() != null) {
            aResourceId = decodeDrawableName("tn_", pTravelItem.getImage());
        }

        if ((aResourceId == 0) && (pTravelItem.getIcon() != null)) {
            aResourceId = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
                    getContext().getPackageName());
        }

        return aResourceId;
    }

    /**
     * A null prefix counts as empty, so prefix "tn_" and name "beach" look up drawable tn_beach; a
     * miss logs a warning with the unprefixed name and returns 0.
     */
    protected int decodeDrawableName(String pPrefix, String pResourceName) {
        int aResourceId = getContext().getResources().getIdentifier(
                (pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());
        if (aResourceId == 0) {
            Log.w(this.getClass().getName(), "failed to load drawable resource: " + pResourceName);
        }
        return aResourceId;
    }

}
