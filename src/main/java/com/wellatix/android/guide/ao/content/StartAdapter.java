/*
 * Builds start-menu buttons for travel items, one layout per orientation flag, each button
 * carrying its item's icon, headline and the shared click listener. The icon is scaled to a height
 * derived from the screen height minus a fixed dp margin, keeping its aspect ratio. The button
 * width is a fraction of the screen width less 20dp. Each button stores its TravelItem as tag, so
 * one listener can tell which entry was pressed.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

/**
 * This Adapter creates the start menu, with the content linked to a TLC file in
 * raw.
 * 
 * @see ArrayAdapter
 * @see Button
 * @see ImageView
 */

public class StartAdapter extends ArrayAdapter<TravelItem> {

	/**
	 * True selects start_menu_icon_hor with the icon left of the text and a ninth of the width;
	 * false selects start_menu_icon with the icon on top and a third of the width.
	 */
	boolean orientation;
	DisplayMetrics metrics;
	private View.OnClickListener clicklistener;

	public StartAdapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects, boolean orientation,
			DisplayMetrics metrics, View.OnClickListener onclick) {
		super(pContext, pTextViewResourceId, pObjects);
		this.orientation = orientation;
		this.metrics = metrics;
		this.clicklistener = onclick;
	}

	/**
	 * Method to create the View Object, which contains different Layout Files,
	 * depending on the orientation variable.
	 * 
	 * @param pPosition
	 * @param pConvertView
	 * @param pParent
	 * @return a View layout for the main screen
	 * @see Context
	 * @see ArrayAdapter
	 */

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		Log.d("test dp ", " " + 20 * this.metrics.density);
		// Example: widthPixels 1080 at density 3 gives 1080 - 60 = 1020, so horizontal buttons are
		// 113 px wide and vertical ones 340 - 24 = 316 px.
		int width = this.metrics.widthPixels
				- Math.round(20 * this.metrics.density);
		TravelItem aTravelItem = getItem(pPosition);

		// inflate view from xml layout file
		if (pConvertView == null) {
			// The flag is fixed per adapter, so a recycled view always already has the matching
			// layout.
			if (!orientation) {
				pConvertView = LayoutInflater.from(getContext()).inflate(
						R.layout.start_menu_icon, pParent, false);
			} else {
				pConvertView = LayoutInflater.from(getContext()).inflate(
						R.layout.start_menu_icon_hor, pParent, false);
			}
		}

		if (orientation) {
			ImageView view = (ImageView) pConvertView
					.findViewById(R.id.menu_screen_detail_list_icon);
			int aIconResourceId = 0;
			if (aTravelItem.getIcon() != null) {
				aIconResourceId = StartAdapter.resolveIdentifier(getContext()
						.getResources(), aTravelItem.getIcon());
			}

			// Without a resolvable icon the button is not touched at all, neither its text nor its
			// listener.
			if (aIconResourceId != 0) {
				Drawable drawable = pConvertView.getResources().getDrawable(
						aIconResourceId);

				Button aButton = (Button) pConvertView
						.findViewById(R.id.menu_screen_detail_button);

				// Example: heightPixels 1920 at density 3 gives 1920 - 1245 = 675 px of icon
				// height.
				int picSize = Math.round(this.metrics.heightPixels
						- (415 * this.metrics.density));

				Log.d("Size picSize", this.metrics.density + " " + picSize
						+ "  " + this.metrics.heightPixels);
				// Assumes the icon drawable is a bitmap; other drawable types would fail this
				// cast.
				BitmapDrawable bd = (BitmapDrawable) drawable;
				// A screen under 415dp high (e.g. landscape) leaves no height: the icon keeps its own.
				if (picSize <= 0) {
					picSize = bd.getBitmap().getHeight();
				}

				// The float cast keeps the division from truncating. A 200x100 icon at picSize 675
				// gets width 200 * 675 / 100 = 1350.
				int widthforBit = Math.round((float) (bd.getBitmap().getWidth() * picSize)
						/ bd.getBitmap().getHeight());

				Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(),
						widthforBit, picSize, false);

				aButton.setCompoundDrawablesWithIntrinsicBounds(
						new BitmapDrawable(b), null, null, null);

				aButton.setWidth(width / 9);
				aButton.setOnClickListener(clicklistener);
				aButton.setClickable(true);
				// The tag is how the shared click listener finds the item behind the button.
				aButton.setTag(aTravelItem);
				aButton.setText(aTravelItem.getHeadline());
			}

			Log.d("Text", "AO MainMenu headline " + aTravelItem.getHeadline());

		} else {

			int aIconResourceId = 0;
			if (aTravelItem.getIcon() != null) {
				aIconResourceId = StartAdapter.resolveIdentifier(getContext()
						.getResources(), aTravelItem.getIcon());
			}

			if (aIconResourceId != 0) {

				// Uses a 450dp margin instead of 415dp. At 1920 px and density 3 this leaves 1920
				// - 1350 = 570 px.
				int picSize = Math.round(this.metrics.heightPixels
						- (450 * this.metrics.density));

				Drawable drawable = pConvertView.getResources().getDrawable(
						aIconResourceId);

				Log.d("Size picSize", this.metrics.density + " " + picSize
						+ "  " + this.metrics.heightPixels);
				BitmapDrawable bd = (BitmapDrawable) drawable;
				// Under 450dp high the icon keeps its own height.
				if (picSize <= 0) {
					picSize = bd.getBitmap().getHeight();
				}

				int widthforBit = Math.round((float) (bd.getBitmap().getWidth() * picSize)
						/ bd.getBitmap().getHeight());

				Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(),
						widthforBit, picSize, false);

				Button aButton = (Button) pConvertView
						.findViewById(R.id.menu_screen_detail_button);
				// The icon sits above the text in this layout, left of it in the other.
				aButton.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(b), null, null);

				Log.d("Breite berechnet:", " " + width);
				// Subtracts 8dp per button from a third of the width, e.g. 24 px at density 3.
				int raender = Math.round(8 * this.metrics.density);

				aButton.setWidth(width / 3 - raender);
				aButton.setText(aTravelItem.getHeadline());
				aButton.setClickable(true);
				aButton.setTag(aTravelItem);
				aButton.setOnClickListener(clicklistener);
			}
		}
		return pConvertView;
	}

	/**
	 * @param pPosition
	 * @return A Travel item at position.
	 * @see TravelItem
	 * @see ArrayAdapter
	 */
	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Looks icons up in the fixed application package rather than the context's package. It
	 * returns 0 both for an unknown name and when the lookup throws NotFoundException, so callers
	 * only test for 0.
	 */
	static int resolveIdentifier(Resources pResources, String pName) {

		try {
			// resolve menu icon, if given and defined
			int aIconResourceId = pResources.getIdentifier(pName, "drawable",
					"com.wellatix.android.guide.ao");
			if (aIconResourceId != 0) {
				return aIconResourceId;
			}
		} catch (Resources.NotFoundException notFoundException) {
			Log.e(StartAdapter.class.getName(), "failed to load icon: " + pName,
					notFoundException);
		}

		return 0;
	}
}
