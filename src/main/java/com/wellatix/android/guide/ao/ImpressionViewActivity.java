/*
 * Shows one drawable full screen without a title bar and closes on a tap. The image comes from a
 * resource id extra, or else from a drawable name extra, and the screen closes at once if neither
 * is given.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a single image full screen; a tap closes it
 */
public class ImpressionViewActivity extends Activity implements
		View.OnClickListener {

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Both window settings must precede the setContentView call in init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}


	void init() {
		setContentView(R.layout.impression_view);


		// Zero means the extra is absent, which falls through to a lookup by name in a fixed
		// package.
		int aResourceId = getIntent().getIntExtra("imp.resourceid", 0);
		if (aResourceId != 0) {
			ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
			aImageView.setImageResource(aResourceId);
			aImageView.setOnClickListener(this);

		} else {


			if (getIntent().getStringExtra("ImageName") != null)
				try {
					int aIdentifier = getResources().getIdentifier(
							getIntent().getStringExtra("ImageName"),
							"drawable", "com.wellatix.android.guide.ao");

					ImageView aImageView = (ImageView) findViewById(R.id.impressionview);
					aImageView.setImageResource(aIdentifier);
					aImageView.setOnClickListener(this);

				} catch (Exception e) {
					e.printStackTrace();
				}
			else {

				finish();
			}
		}
	}
	@Override
	public void onClick(View pView) {
		finish();
	}


}
