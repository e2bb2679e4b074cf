package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.ao.helper.MenuHelper;

public class SplashActivity extends Activity implements View.OnClickListener {

	boolean mInitDone = false;
	boolean mStartDone = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		init();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The timer starts on first window focus, so the two seconds count from when the splash is
		// visible; onRestart arms it again.
		if (!mInitDone) {
			Handler aHandler = new Handler();
			Runnable aRunnable = new Runnable() {
				@Override
				public void run() {
					// mStartDone keeps a tap and the timer from both launching the start screen,
					// and blocks the launch after onStop.
					if (!mStartDone) {
						showStart();
					}
				}
			};
			aHandler.postDelayed(aRunnable, 2000);
			mInitDone = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// After the splash is stopped, the pending timer no longer opens the next screen.
		mStartDone = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Back on the splash: the timer starts again on focus, and a tap opens the start screen.
		mStartDone = false;
		mInitDone = false;
	}

	void init() {
		setContentView(R.layout.splash);
		ImageView aImageView = (ImageView) findViewById(R.id.splash);
		aImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (!mStartDone) {
			showStart();
		}
	}

	private void showStart() {
		mStartDone = true;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
		startActivity(aIntent);
		finish();

	}

}
